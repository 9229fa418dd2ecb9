/*
 * Draws the image through AppCompatImageView, then has CommonViewDelegate clip the corners. When
 * corner clipping is enabled, the drawing goes into an offscreen layer that is restored
 * afterwards.
 */
package cn.zt.common.widget

import android.content.Context
import android.graphics.Canvas
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * Image view with the same corner clipping as the other common widgets.
 */
class ImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    val commonViewDelegate = CommonViewDelegate(this, attrs)

    override fun onDraw(canvas: Canvas) {
        val layer = if (commonViewDelegate.enabledCornerClip) {
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        } else -1
        super.onDraw(canvas)
        commonViewDelegate.clipCornerRadius(canvas)
        // A value of -1 means no layer was saved, so the canvas is restored only after a saveLayer
        // call.
        if (layer != -1) {
            canvas.restoreToCount(layer)
        }
    }
}
