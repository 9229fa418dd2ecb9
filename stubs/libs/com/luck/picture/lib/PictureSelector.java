// Stand-in written for this project for PictureSelector 2.2.x (com.luck.picture.lib), which no registry serves here.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point: PictureSelector.create(activity or fragment).openGallery(mime)...forResult(code)
 * opens {@link PictureSelectorActivity} (declare it in the app manifest); the chosen files come
 * back in onActivityResult and are read with {@link #obtainMultipleResult(Intent)}.
 */
public class PictureSelector {
    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    /** The result is delivered to the fragment's onActivityResult. */
    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    /** @param mimeType PictureMimeType.ofAll() / ofImage() / ofVideo() */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    /** The chosen media from a selector result Intent; empty if there is none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null) {
            Serializable s = data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
            if (s instanceof List) {
                return (List<LocalMedia>) s;
            }
        }
        return new ArrayList<LocalMedia>();
    }

    /** Puts a selection into a result Intent, as PictureSelectorActivity does. */
    public static Intent putIntentResult(List<LocalMedia> selected) {
        Intent data = new Intent();
        data.putExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<LocalMedia>(selected));
        return data;
    }

    Activity getActivity() {
        return activity;
    }

    void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
