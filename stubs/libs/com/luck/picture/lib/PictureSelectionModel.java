// Stand-in written for this project for PictureSelector 2.2.x (com.luck.picture.lib), which no registry serves here.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Options for one gallery pick. Honoured: selectionMode, maxSelectNum, minSelectNum,
 * imageSpanCount, isGif, selectionMedia. Accepted and ignored by this stand-in (it has no
 * camera, preview, crop or compression): previewImage, isCamera, sizeMultiplier, glideOverride,
 * withAspectRatio, openClickSound, previewEggs, imageFormat, isZoomAnim, setOutputCameraPath,
 * enableCrop, compress, hideBottomControls, compressSavePath, minimumCompressSize.
 */
public class PictureSelectionModel {
    private final PictureSelector selector;
    private final int mimeType;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int maxSelectNum = 9;
    private int minSelectNum = 0;
    private int spanCount = 4;
    private boolean gif = false;
    private final ArrayList<LocalMedia> selected = new ArrayList<LocalMedia>();

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel imageSpanCount(int count) { this.spanCount = Math.max(1, count); return this; }
    public PictureSelectionModel selectionMode(int mode) { this.selectionMode = mode; return this; }
    public PictureSelectionModel maxSelectNum(int max) { this.maxSelectNum = max; return this; }
    public PictureSelectionModel minSelectNum(int min) { this.minSelectNum = min; return this; }
    public PictureSelectionModel isGif(boolean gif) { this.gif = gif; return this; }

    public PictureSelectionModel selectionMedia(List<LocalMedia> list) {
        selected.clear();
        if (list != null) {
            selected.addAll(list);
        }
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) { return this; }
    public PictureSelectionModel isCamera(boolean enable) { return this; }
    public PictureSelectionModel sizeMultiplier(float multiplier) { return this; }
    public PictureSelectionModel glideOverride(int width, int height) { return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { return this; }
    public PictureSelectionModel openClickSound(boolean enable) { return this; }
    public PictureSelectionModel previewEggs(boolean enable) { return this; }
    public PictureSelectionModel imageFormat(String suffix) { return this; }
    public PictureSelectionModel isZoomAnim(boolean enable) { return this; }
    public PictureSelectionModel setOutputCameraPath(String path) { return this; }
    public PictureSelectionModel enableCrop(boolean enable) { return this; }
    public PictureSelectionModel compress(boolean enable) { return this; }
    public PictureSelectionModel hideBottomControls(boolean hide) { return this; }
    public PictureSelectionModel compressSavePath(String path) { return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { return this; }

    /** Opens the picker; the result arrives in onActivityResult(requestCode, RESULT_OK, data). */
    public void forResult(int requestCode) {
        if (selector.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(selector.getActivity(), PictureSelectorActivity.class);
        intent.putExtra(PictureConfig.EXTRA_MIME_TYPE, mimeType);
        intent.putExtra(PictureConfig.EXTRA_SELECTION_MODE, selectionMode);
        intent.putExtra(PictureConfig.EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(PictureConfig.EXTRA_MIN_SELECT_NUM, minSelectNum);
        intent.putExtra(PictureConfig.EXTRA_SPAN_COUNT, spanCount);
        intent.putExtra(PictureConfig.EXTRA_IS_GIF, gif);
        intent.putExtra(PictureConfig.EXTRA_SELECTED, new ArrayList<LocalMedia>(selected));
        selector.startForResult(intent, requestCode);
    }
}
