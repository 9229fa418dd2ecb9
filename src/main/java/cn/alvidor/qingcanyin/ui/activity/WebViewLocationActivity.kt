/*
 * Shows a location-picker web page in a WebView and hands the location the page reports back to
 * the caller as an activity result. init turns on JavaScript, DOM storage and geolocation, tags
 * the user agent with the app version, and installs clients that drive the progress bar, show JS
 * alerts as dialogs, keep the toolbar title in step with the page and gate geolocation per origin.
 * After each page load a script wraps XY.setLocalInfo so the page's object reaches the
 * JsInteraction bridge as JSON, which stores it in locationInfo. Without a "url" extra the picker
 * URL loads and a menu button returns locationInfo under "locationInfo" with RESULT_OK.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.xyToast
import cn.zt.common.dialog.custom.TextDialogBuilder
import com.blankj.utilcode.util.AppUtils
import kotlinx.android.synthetic.main.web_activity_location.*

class WebViewLocationActivity : BaseActivity() {
    override fun layoutId() = R.layout.web_activity_location

    // Written by the JavaScript bridge and stays null until the page calls XY.setLocalInfo, so the
    // confirm button refuses to finish before a location is picked.
    private var locationInfo: String? = null

    companion object {
        const val CODE = 20

        const val KEY = "YOUR_MAP_KEY"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun init() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        val webSettings = webView.settings
        // Appends to the default agent rather than replacing it, so server pages can still parse
        // the normal WebView agent and also detect the app client.
        webSettings.userAgentString = webSettings.userAgentString + " AppWebkit/androidclient/" + AppUtils.getAppVersionName()
        webSettings.setGeolocationEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress == 100) {
                    progressBar_webView.visibility = View.INVISIBLE
                } else {
                    progressBar_webView.visibility = View.VISIBLE
                    progressBar_webView.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            // Returning true tells WebView the alert is handled here; the JsResult must then be
            // confirmed by the button or cancelled on dismiss, or the page script waiting on the
            // alert stays blocked.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                TextDialogBuilder(thisActivity)
                        .title("JsAlert").message(message)
                        .addButton("确认") { _, _ -> result.confirm() }
                        .setOnCancelListener { result.cancel() }
                        .show()
                return true
            }

            // 将网页标题设为工具栏标题
            override fun onReceivedTitle(view: WebView, title: String) {
                toolbar.title = title
            }

            // Grants only to origins that APIUtils.isServerPage accepts, and passes false for
            // retain so the decision is not remembered and the check runs again next time.
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                // 只允许本应用服务器的网页使用定位
                callback?.invoke(origin, APIUtils.isServerPage(origin), false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // JavascriptInterface methods only take simple types such as strings, so this
                // wrapper stringifies the page's object to JSON before it crosses into
                // setLocalInfoStr; it is re-injected after every load because a new page starts
                // with a fresh XY.
                webView.loadUrl("javascript: XY.setLocalInfo = function(obj){ XY.setLocalInfoStr(JSON.stringify(obj))}")
                super.onPageFinished(view, url)
                //有时候网站title标签里面有东西，这时候就取title标签里面的值
                val title = webView.title
                if (!TextUtils.isEmpty(title)) {
                    toolbar.title = title
                }
            }
        }
        // The name "XY" must match the object the injected script above refers to.
        webView.addJavascriptInterface(JsInteraction(), "XY")
        var url = intent.getStringExtra("url")
        // A missing or empty extra falls back to the picker page.
        if (TextUtils.isEmpty(url)) {
            url = APIUtils.URL_LOCATION_PICKER
        }
        webView.loadUrl(url)
    }

    private inner class JsInteraction {
        @JavascriptInterface
        fun setLocalInfoStr(location: String?) {
            locationInfo = location
        }
    }

    override fun onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only the picker mode, started without a "url" extra, gets the confirm button.
        if (intent.getStringExtra("url") == null) {
            menu.add("确定").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener {
                if (locationInfo == null) {
                    xyToast("请选择位置")
                } else {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("locationInfo", locationInfo)
                    })
                    finish()
                }
                false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }
}
