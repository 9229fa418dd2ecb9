/*
 * A pull-to-refresh header that shows only a centered 20dp spinning progress icon. init builds the
 * ImageView around a ProgressDrawable. The refresh layout then calls onStartAnimator to spin it
 * and onFinish to stop and hide it. onStateChanged makes it visible again when the state becomes
 * None, PullDownToRefresh or Refreshing, so a hidden icon returns for the next pull. Dragging,
 * release and horizontal-drag callbacks do nothing, and color settings are ignored.
 */
package cn.alvidor.qingcanyin.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.internal.ProgressDrawable
import com.scwang.smartrefresh.layout.util.DensityUtil

/**
 * 经典下拉刷新头
 */
class ClassicsHeader @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null) : LinearLayout(context, attrs, 0), RefreshHeader {

    /**
     * The same drawable instance is started in onStartAnimator and stopped in onFinish.
     */
    private val mProgressDrawable: ProgressDrawable
    /**
     * Declared nullable, but it is assigned a new ImageView in init, so the later !! uses do not
     * fail.
     */
    private val mProgressView: ImageView?

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate makes the header move down together with the content as it is pulled.
        return SpinnerStyle.Translate
    }

    /**
     * Theme colors from the layout are ignored, so the icon keeps the drawable's own look.
     */
    override fun setPrimaryColors(vararg colors: Int) {

    }

    override fun onStartAnimator(layout: RefreshLayout, height: Int, maxDragHeight: Int) {
        mProgressDrawable.start()
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        mProgressDrawable.stop()
        mProgressView!!.visibility = View.GONE
        // Returns a finish delay of 0, so no pause is requested before the header closes.
        return 0
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            // Re-shows the icon that onFinish hid. Any other state leaves visibility unchanged.
            RefreshState.None, RefreshState.PullDownToRefresh -> mProgressView!!.visibility = View.VISIBLE
            RefreshState.Refreshing -> mProgressView!!.visibility = View.VISIBLE
        }
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) {}
    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, extendHeight: Int) {}

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) {}
    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    init {
        gravity = Gravity.CENTER
        mProgressDrawable = ProgressDrawable()
        mProgressView = ImageView(context)
        mProgressView.setImageDrawable(mProgressDrawable)
        addView(mProgressView, DensityUtil.dp2px(20f), DensityUtil.dp2px(20f))
        // A minimum height of 40dp leaves space around the 20dp icon.
        minimumHeight = DensityUtil.dp2px(40f)
    }

}
