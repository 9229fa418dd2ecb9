// Stand-in written for this project for the image preview library (com.previewlibrary), which no registry serves here.
package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image loader the preview uses, registered once with ZoomMediaLoader.getInstance().init(...).
 * (This stand-in's own small interface; the original's signatures differ.)
 */
public interface IZoomMediaLoader {
    /** Load the image at path (url or local path) into imageView. context is the preview Activity. */
    void displayImage(Context context, String path, ImageView imageView);

    /** The preview Activity has stopped; pending loads for it may be cancelled. */
    void onStop(Context context);

    /** The preview Activity is finishing; memory caches may be cleared. */
    void clearMemory(Context c);
}
