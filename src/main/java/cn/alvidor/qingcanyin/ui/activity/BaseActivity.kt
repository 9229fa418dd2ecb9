package cn.alvidor.qingcanyin.ui.activity

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.getColorRes
import cn.alvidor.qingcanyin.mvp.view.IView
import cn.alvidor.qingcanyin.ui.IUI
import com.blankj.utilcode.util.KeyboardUtils
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * Base of every activity: shows layoutId(), then runs init(); clicks reach onClick of IUI.
 */
abstract class BaseActivity : RxAppCompatActivity(), IUI, IView {

    /**
     * Set in onCreate before init runs; reading it earlier throws.
     */
    override lateinit var thisActivity: BaseActivity

    private var hideSoftInputOnBlank = false

    /**
     * A view at the point of the last touch, as anchor of popup menus.
     */
    val downView: View by lazy {
        // Created on first access and added to the decor view as a 1x1 view.
        View(this).also { (window.decorView as ViewGroup).addView(it, FrameLayout.LayoutParams(1, 1)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        thisActivity = this
        setContentView(layoutId())
        // statusBarColor exists only from API 21.
        if (isSetStatusBar() && Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = getColorRes(R.color.colorPrimaryDark)
        }
        // Runs after the layout is set, so init can use the views.
        init()
    }

    /**
     * false for pages that draw their own top area.
     */
    open fun isSetStatusBar(): Boolean = true

    /**
     * From now on a touch outside the focused input field hides the keyboard.
     */
    fun clickBlankArea2HideSoftInput() {
        hideSoftInputOnBlank = true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Moved before the event is dispatched, so a long click in this gesture anchors its
            // popup at this point.
            downView.x = ev.rawX
            downView.y = ev.rawY
            val focus = currentFocus
            // Acts only when enabled and an EditText has focus.
            if (hideSoftInputOnBlank && focus is EditText) {
                val rect = Rect()
                focus.getGlobalVisibleRect(rect)
                if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    KeyboardUtils.hideSoftInput(focus)
                }
            }
        }
        // The event is always passed on; hiding the keyboard does not consume the tap.
        return super.dispatchTouchEvent(ev)
    }
}
