// Stand-in written for this project for com.youth.banner 1.4.x (youth5201314/banner), which no registry serves here.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/** Creates the page view of a banner item and loads the item's image into it. */
public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
