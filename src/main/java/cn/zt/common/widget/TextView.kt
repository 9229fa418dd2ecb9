/*
 * Wraps AppCompatTextView so the drawn text goes through a CommonViewDelegate built from the XML
 * attributes, inside an offscreen layer when enabledCornerClip is set.
 */
package cn.zt.common.widget

import android.content.Context
import android.graphics.Canvas
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class TextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    val commonViewDelegate = CommonViewDelegate(this, attrs)

    override fun onDraw(canvas: Canvas) {
        // Offscreen layer so the corner clip only affects this view's pixels
        val layer = if (commonViewDelegate.enabledCornerClip) {
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        } else -1
        // Text and background are drawn before clipCornerRadius, so the delegate sees the finished
        // view.
        super.onDraw(canvas)
        commonViewDelegate.clipCornerRadius(canvas)
        // Only a real save count, never -1, is restored, which merges the layer back onto the
        // canvas.
        if (layer != -1) {
            canvas.restoreToCount(layer)
        }
    }
}
