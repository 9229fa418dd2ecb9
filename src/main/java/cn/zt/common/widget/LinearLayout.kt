/*
 * Wraps LinearLayout so its onDraw output goes through a CommonViewDelegate built from the XML
 * attributes, inside an offscreen layer when enabledCornerClip is set.
 */
package cn.zt.common.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

class LinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : android.widget.LinearLayout(context, attrs, defStyleAttr) {

    val commonViewDelegate = CommonViewDelegate(this, attrs)

    override fun onDraw(canvas: Canvas) {
        // Offscreen layer so the corner clip only affects this view's pixels
        val layer = if (commonViewDelegate.enabledCornerClip) {
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        } else -1
        // Content is drawn first, so clipCornerRadius works on finished pixels.
        super.onDraw(canvas)
        commonViewDelegate.clipCornerRadius(canvas)
        // saveLayer never returns -1, so -1 means no layer was pushed; restoring merges the layer
        // back.
        if (layer != -1) {
            canvas.restoreToCount(layer)
        }
    }
}
