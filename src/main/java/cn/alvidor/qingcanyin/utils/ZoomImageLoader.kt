/*
 * Adapts the image-preview library's loader interface to Glide: it loads into the view, pauses
 * requests on stop, and clears Glide's memory cache.
 */
package cn.alvidor.qingcanyin.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.previewlibrary.loader.IZoomMediaLoader

/**
 * Loads the pictures of the image preview with Glide.
 */
class ZoomImageLoader : IZoomMediaLoader {
    override fun displayImage(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }

    override fun onStop(context: Context) {
        Glide.with(context).onStop()
    }

    override fun clearMemory(c: Context) {
        Glide.get(c).clearMemory()
    }
}
