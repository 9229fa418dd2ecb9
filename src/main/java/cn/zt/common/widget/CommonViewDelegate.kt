package cn.zt.common.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.View

/**
 * Shared drawing helper of the common widgets: corner clipping, elevation and background colour.
 * The corner radius comes from the layout attribute cornerRadius (app namespace, in dp).
 */
class CommonViewDelegate(private val view: View, attrs: AttributeSet?) {

    /**
     * Only a literal value is read: "8dp" at density 2 gives 16 px. A resource reference or
     * another unit gives 0, which leaves clipping off.
     */
    private val cornerRadius: Float = (attrs?.getAttributeValue(APP_NS, "cornerRadius")
            ?.removeSuffix("dp")?.toFloatOrNull() ?: 0f) * view.resources.displayMetrics.density

    /**
     * On by default only when the radius is positive.
     */
    var enabledCornerClip: Boolean = cornerRadius > 0

    var elevation: Int = 0
        set(value) {
            field = value
            // The value is passed through as pixels.
            ViewCompat.setElevation(view, value.toFloat())
        }

    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Clears what was drawn outside the rounded rectangle of the view's bounds.
     */
    fun clipCornerRadius(canvas: Canvas?) {
        if (canvas == null || !enabledCornerClip) return
        val path = Path().apply {
            // The inverse fill covers everything outside the rounded rectangle, and CLEAR makes
            // those pixels transparent. Call this after the content has been drawn.
            fillType = Path.FillType.INVERSE_WINDING
            addRoundRect(RectF(0f, 0f, view.width.toFloat(), view.height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
        }
        canvas.drawPath(path, clearPaint)
    }

    fun setBackgroundColor(color: Int) {
        view.setBackgroundColor(color)
    }

    companion object {
        private const val APP_NS = "http://schemas.android.com/apk/res-auto"
    }
}
