// Stand-in written for this project for PictureSelector 2.2.x (com.luck.picture.lib), which no registry serves here.
package com.luck.picture.lib.config;

/**
 * Which media the gallery lists. The values are chosen so that ofImage() & ofVideo() == ofAll(),
 * which is how ChatSingleActivityPresenter asks for "all" (`ofImage() and ofVideo() // 全部`).
 */
public final class PictureMimeType {
    public static final String PNG = ".png";

    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
