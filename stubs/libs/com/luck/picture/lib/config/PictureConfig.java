// Stand-in written for this project for PictureSelector 2.2.x (com.luck.picture.lib), which no registry serves here.
package com.luck.picture.lib.config;

/** Selection modes, the usual request code and the extra keys used between the selector and its Activity. */
public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final int CHOOSE_REQUEST = 188;

    /** Result Intent extra: ArrayList&lt;LocalMedia&gt; (Serializable). */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    static final String PREFIX = "com.luck.picture.lib.";
    public static final String EXTRA_MIME_TYPE = PREFIX + "mimeType";
    public static final String EXTRA_SELECTION_MODE = PREFIX + "selectionMode";
    public static final String EXTRA_MAX_SELECT_NUM = PREFIX + "maxSelectNum";
    public static final String EXTRA_MIN_SELECT_NUM = PREFIX + "minSelectNum";
    public static final String EXTRA_SPAN_COUNT = PREFIX + "imageSpanCount";
    public static final String EXTRA_IS_GIF = PREFIX + "isGif";
    public static final String EXTRA_SELECTED = PREFIX + "selected";

    private PictureConfig() {
    }
}
