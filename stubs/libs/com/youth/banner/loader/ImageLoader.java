// Stand-in written for this project for com.youth.banner 1.4.x (youth5201314/banner), which no registry serves here.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loader whose pages are plain ImageViews; subclasses only load the image. */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    @Override
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
