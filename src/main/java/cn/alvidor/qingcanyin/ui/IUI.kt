/*
 * Screen contract that supplies a layout id, an owning activity and init, and acts as click
 * listener: iv_back finishes thisActivity, and other views go to onButtonClick, which does nothing
 * unless overridden.
 */
package cn.alvidor.qingcanyin.ui

import android.support.annotation.LayoutRes
import android.view.View
import cn.alvidor.qingcanyin.release.R
import cn.alvidor.qingcanyin.ui.activity.BaseActivity

interface IUI : View.OnClickListener {
    @LayoutRes
    fun layoutId(): Int
    var thisActivity: BaseActivity
    fun init()
    fun onButtonClick(view: View) {}
    override fun onClick(view: View?) {
        if (view != null) {
            if (view.id == R.id.iv_back) {
                thisActivity.finish()
            } else {
                onButtonClick(view)
            }
        }
    }

}
