// Stand-in written for this project for the image preview library (com.previewlibrary), which no registry serves here.
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

/** One item shown by GPreviewActivity. Parcelable so a list can travel in the start Intent. */
public interface IThumbViewInfo extends Parcelable {
    /** Image url or path, handed to the registered IZoomMediaLoader. */
    String getUrl();

    /** On-screen rect of the thumbnail the preview was opened from (kept, not animated). */
    Rect getBounds();

    /** Video url, or null for an image. */
    String getVideoUrl();
}
