// Stand-in written for this project for the image preview library (com.previewlibrary), which no registry serves here.
package com.previewlibrary;

import com.previewlibrary.loader.IZoomMediaLoader;

/** Holds the IZoomMediaLoader that GPreviewActivity loads images with. */
public class ZoomMediaLoader {
    private static final ZoomMediaLoader INSTANCE = new ZoomMediaLoader();

    private volatile IZoomMediaLoader loader;

    private ZoomMediaLoader() {
    }

    public static ZoomMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IZoomMediaLoader loader) {
        this.loader = loader;
    }

    /** The registered loader, or null if init was never called. */
    public IZoomMediaLoader getLoader() {
        return loader;
    }
}
