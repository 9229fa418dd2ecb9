/*
 * Shows the app version name and three clickable entries on an about screen. Two entries open
 * WebViewActivity with a fixed page URL in the "url" extra, and one copies an account name to the
 * clipboard and shows a toast. Clicks arrive through BaseActivity's onButtonClick override, which
 * picks the branch by comparing the clicked view with each view field.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.xyToast
import com.blankj.utilcode.util.AppUtils
import kotlinx.android.synthetic.main.xinyi_activity_about.*
import org.jetbrains.anko.startActivity

class XinyiAboutActivity : BaseActivity() {

    override fun layoutId() = R.layout.xinyi_activity_about

    override fun init() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        tv_versionName.text = AppUtils.getAppVersionName()

        // Passing this means BaseActivity acts as the View.OnClickListener for these views.
        tv_weibo.setOnClickListener(this)
        tv_weichat.setOnClickListener(this)
        tv_agreement.setOnClickListener(this)
    }

    override fun onButtonClick(view: View) {
        super.onButtonClick(view)
        // Each branch matches only that exact view instance; any other view does nothing here.
        when (view) {
            tv_weibo -> {
                startActivity<WebViewActivity>("url" to "https://weibo.com/u/0000000000?profile_ftype=1&is_all=1#_0")
            }
            tv_weichat -> {
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The label "test" only describes the clip; the copied text is the second
                // argument, and setting it replaces whatever the clipboard held.
                val mClipData = ClipData.newPlainText("test", "demo_official_account")
                // 将ClipData内容放到系统剪贴板里。
                cm.primaryClip = mClipData
                xyToast("复制成功，请打开微信关注")
            }
            tv_agreement -> {
                startActivity<WebViewActivity>("url" to "http://login.cloudshop.example/register/userprotocol")
            }
        }
    }
}
