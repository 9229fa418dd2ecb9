package cn.alvidor.qingcanyin.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import java.util.concurrent.Executors

/**
 * Loads the first frame of a local or remote video into an image view, off the main thread, and
 * keeps the frames it made.
 */
class VideoThumbLoaderUtils private constructor() {

    /**
     * Holds up to 20 frames by count, not by byte size.
     */
    private val cache = LruCache<String, Bitmap>(20)
    /**
     * At most two frames are extracted at once; further requests queue.
     */
    private val executor = Executors.newFixedThreadPool(2)
    private val handler = Handler(Looper.getMainLooper())

    fun showThumb(path: String, imageView: ImageView, width: Int, height: Int) {
        // The tag is set first, so a frame that finishes late for an earlier path is discarded.
        imageView.tag = path
        cache.get(path)?.let {
            imageView.setImageBitmap(it)
            return
        }
        executor.execute {
            // On failure nothing is cached and the view is left as it was.
            val frame = firstFrame(path, width, height) ?: return@execute
            // Keyed by path alone, so the frame keeps the size of the first request for that path.
            cache.put(path, frame)
            handler.post {
                // The view may have been reused for another video meanwhile.
                if (imageView.tag == path) imageView.setImageBitmap(frame)
            }
        }
    }

    private fun firstFrame(path: String, width: Int, height: Int): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            // Remote paths use the header-map overload; others are opened as local files.
            if (path.startsWith("http")) retriever.setDataSource(path, HashMap()) else retriever.setDataSource(path)
            retriever.frameAtTime?.let { Bitmap.createScaledBitmap(it, width, height, true) }
        } catch (e: Exception) {
            null
        } finally {
            // Released on every path, including failure.
            retriever.release()
        }
    }

    companion object {
        val instance: VideoThumbLoaderUtils by lazy { VideoThumbLoaderUtils() }
    }
}
