/*
 * Holds shared settings: Glide options for avatars and group icons, an input filter that strips
 * emoji, and a launcher for the single-picture picker.
 */
package cn.alvidor.qingcanyin.utils

import android.app.Activity
import android.support.v4.app.Fragment
import android.text.InputFilter
import cn.alvidor.qingcanyin.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

class ConstUtils {
    companion object {
        /** Avatars: placeholder and error image. */
        val userRequestOptions: RequestOptions = RequestOptions()
            .placeholder(R.mipmap.ic_launcher_round)
            .error(R.mipmap.ic_launcher_round)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

        /** Group icons: placeholder and error image. */
        val groupRequestOptions: RequestOptions = RequestOptions()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

        /** Drops emoji (characters outside the basic plane and the symbol blocks) from input. */
        val noEmojiFilters: Array<InputFilter> = arrayOf(InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            var i = start
            while (i < end) {
                val c = source[i]
                // A character outside the basic plane arrives as two surrogate chars, and each
                // half is skipped on its own pass.
                if (Character.isSurrogate(c) || c.toInt() in 0x2600..0x27BF) {
                    i++
                    continue
                }
                kept.append(c)
                i++
            }
            // Returning null keeps the typed text unchanged; otherwise the filtered text replaces
            // it, e.g. typing "a☀b" (3 chars) keeps "ab" (2 chars) and inserts that.
            if (kept.length == end - start) null else kept
        })

        /**
         * Picks one picture for an avatar or icon; the result arrives as PictureConfig.CHOOSE_REQUEST.
         */
        fun headSelection(fragment: Fragment? = null, activity: Activity? = null) {
            // A given fragment wins over the activity, so the result goes to that fragment. The
            // picker allows only images, one at a time, cropped square and compressed.
            val selector = if (fragment != null) PictureSelector.create(fragment) else PictureSelector.create(activity)
            selector.openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .enableCrop(true)
                .withAspectRatio(1, 1)
                .compress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }
}
