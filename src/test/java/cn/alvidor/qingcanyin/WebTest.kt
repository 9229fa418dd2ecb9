/*
 * Runs the app's web view against pages served by an HTTP server on the loopback address, and
 * checks what each bridge call does in the app. Each test logs in and opens a page through
 * openPage, which waits until the bridge object is in the page. The test then calls XY from script
 * with web.js. Answers come back through the page's keep callbacks, which store them in answers;
 * answer polls that object. The server and the replaced default ProxySelector are shared state:
 * they are set up before each test and undone after it.
 */
package cn.alvidor.qingcanyin

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Looper
import android.os.Vibrator
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.alvidor.qingcanyin.ui.activity.WebViewActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sun.net.httpserver.HttpServer
import host.HostWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration

/** Embedded web apps: pages served here talk to the app through the XY bridge. */
@Config(shadows = [HostWebView::class])
class WebTest : AppTest() {

    private lateinit var pages: HttpServer
    private var userAgent = ""
    /**
     * Read when the class is constructed, so stopPages can put back the selector that was in place
     * before servePages replaced it.
     */
    private val proxies = ProxySelector.getDefault()

    /**
     * keep(name) returns a success callback that stores the app's reply in answers[name]. Until
     * then answers[name] is undefined, which the answer helper reads as "null".
     */
    private fun page(title: String) = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>$title</title>
        <script>var answers = {}; function keep(name) { return function (res) { answers[name] = res; }; }</script>
        </head><body><h1>$title</h1></body></html>"""

    /** The pages of a web app on this machine; and no network beyond it (the device is offline). */
    @Before
    fun servePages() {
        // Port 0 lets the system pick a free port, and url() reads it back from pages.address. A
        // backlog of 0 means the system default.
        pages = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        pages.createContext("/") { ex ->
            userAgent = String((ex.requestHeaders.getFirst("User-Agent") ?: "").toByteArray(Charsets.ISO_8859_1))
            // Only cart.html is titled 购物车, and every other path gets 轻餐点单. Tests tell which page
            // is shown by the toolbar title, which the page's title sets.
            val body = page(if (ex.requestURI.path == "/cart.html") "购物车" else "轻餐点单").toByteArray()
            ex.responseHeaders.set("Content-Type", "text/html; charset=utf-8")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        pages.start()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(if (uri.host == "localhost" || uri.host == "127.0.0.1") Proxy.NO_PROXY
                    else Proxy(Proxy.Type.HTTP, InetSocketAddress(InetAddress.getLoopbackAddress(), 9)))

            // Failures are ignored, so a refused proxy connection just fails that request.
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        })
    }

    @After
    fun stopPages() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        pages.stop(0)
        ProxySelector.setDefault(proxies)
    }

    private fun url(path: String) = "http://localhost:${pages.address.port}/$path"

    /** Logs in and opens the web app's page as a menu entry does, once the bridge is in it. */
    private fun openPage(path: String = "shop.html"): Activity {
        mainAs("zhangsan")
        val web = start(Intent(app, WebViewActivity::class.java).putExtra("url", url(path)))
        // js returns JSON text, so the type string arrives quoted. The check passes only once the
        // app has injected XY with its aArray of pending calls.
        waitUntil("the bridge in the page") { web.js("typeof XY.aArray") == "\"object\"" }
        return web
    }

    /** What the app answered the page's call kept under this name. */
    private fun Activity.answer(name: String, seconds: Int = 10): JsonObject {
        var json = "null"
        // Both a missing key and an undefined value stringify to "null", so the loop keeps polling
        // until the page's callback has stored an object.
        waitUntil("the answer $name", seconds) { json = js("answers.$name"); json != "null" }
        return JsonParser().parse(json).asJsonObject
    }

    private val Activity.toolbar get() = findViewById<Toolbar>(R.id.toolbar)

    @Test
    fun pageGetsTheUserAndTheAppsDialogsToastsAndNotices() {
        val web = openPage()
        assertEquals("轻餐点单", web.toolbar.title)
        val ua = "/XinyiWebkit/XinyiQingcanyin/clienttype_qingcanyinmobile.android/appname_${app.getString(R.string.app_name)}/version_"
        assertTrue(userAgent, userAgent.contains(ua))

        web.js("XY.getUserInfo({success: keep('user')})")
        val user = web.answer("user")
        assertEquals("openid_zhangsan", user.get("openid").asString)
        assertEquals(app.getString(R.string.appid), user.get("appid").asString)
        // Once answered, the call's slot in aArray reads "null", whether it was set to null or
        // cleared.
        assertEquals("the answered call is dropped", "null", web.js("XY.aArray[0]"))

        web.js("XY.showModal({title: '提示', content: '确定下单吗?', showCancel: true, confirmText: '下单', success: keep('modal')})")
        // Finds the dialog by its message and clicks the button whose text is the confirmText
        // passed by the page.
        dialogWith("确定下单吗?").window!!.decorView.clickText("下单")
        // Compared as serialized JSON, so both the key order and the exact booleans matter.
        assertEquals("{\"confirm\":true,\"cancel\":false}", web.answer("modal").toString())

        web.js("XY.showInfo('已加入购物车')")
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == "已加入购物车" }
        web.js("XY.showError('库存不足')")
        // The error toast has a custom view, so its texts are compared instead of the toast's
        // plain text.
        waitUntil("the error toast") { ShadowToast.getLatestToast()?.view?.texts() == listOf("库存不足") }

        web.js("XY.showNotice({title: '新订单', messageText: '3 号桌下单了', link: '${url("cart.html")}'})")
        val notices = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil("the notice") { notices.allNotifications.isNotEmpty() }
        assertEquals("新订单", shadowOf(notices.allNotifications[0]).contentTitle)
        web.js("XY.showNotice({title: '新订单', messageText: '5 号桌下单了', link: '${url("order.html")}'})")
        // Index 0 is checked again, so the newer notice must be first in the list. Its content
        // intent must carry order.html, not the first notice's cart.html.
        waitUntil("the next notice") { shadowOf(notices.allNotifications[0]).contentText == "5 号桌下单了" }
        assertEquals("its own link", url("order.html"),
                shadowOf(notices.allNotifications[0].contentIntent).savedIntent.getStringExtra("url"))

        web.js("XY.showLoading({title: '提交中'})")
        // The dialog message is the fixed prefix, a newline, and then the page's title.
        val loading = dialogWith("两秒后自动关闭\n提交中")
        // Nothing in the test dismisses the dialog, so it closes only if the page's own timer does
        // so.
        waitUntil("closed by the page after two seconds") { !loading.isShowing }

        // The app's native entry point is called directly with a name it does not handle. The
        // reply is a toast asking for an update, followed by the raw argument JSON.
        web.js("XY.androidCallbackMethod('share', 9, '{\"to\":\"wx\"}')")
        waitUntil("an unknown call") { ShadowToast.getTextOfLatestToast() == "请更新软件版本后重试！\n{\"to\":\"wx\"}" }
    }

    @Test
    fun pageSetsTheNavigationBarAndOpensAndClosesWindows() {
        val web = openPage()
        // A colour name that cannot be parsed is ignored, and the test goes on to the next call.
        web.js("XY.setNavigationBarTitleColor({color: '橙色'})") // not a colour: the call is dropped
        web.js("XY.setNavigationBarTitle({title: '点单'}); XY.setNavigationBarColor({color: '#FF8800'})")
        waitUntil("the title") { web.toolbar.title == "点单" }
        // #FF8800 with full alpha is 0xFFFF8800.
        assertEquals(0xFFFF8800.toInt(), (web.toolbar.background as ColorDrawable).color)
        web.js("XY.hideNavigationBar()")
        waitUntil("no bar") { web.toolbar.visibility == View.GONE }
        web.js("XY.showNavigationBar()")
        waitUntil("the bar") { web.toolbar.visibility == View.VISIBLE }

        web.js("XY.setButtonListToNavigationBar({text: '分享', click: keep('button')})")
        waitUntil("the button") { web.toolbar.menu.size() == 1 }
        web.toolbar.menu.getItem(0).actionView!!.performClick()
        // Clicking the only button answers with its index in the list, 0.
        assertEquals(0, web.answer("button").get("index").asInt)

        web.js("XY.closeDropdownRefresh()")
        waitUntil("no pull to refresh") { !web.findViewById<SmartRefreshLayout>(R.id.refreshLayout_webView).isEnableRefresh }

        web.js("XY.windowOpen({url: '${url("cart.html")}'})")
        val window = nextStarted()
        assertEquals(url("cart.html"), window!!.getStringExtra("url"))

        web.js("XY.navigateTo({url: '${url("cart.html")}'})")
        // navigateTo loads cart.html in the same view, so the title changes instead of a new
        // activity starting.
        waitUntil("the next page") { web.toolbar.title == "购物车" }
        web.js("XY.navigateBack()")
        // Going back reloads shop.html from the view's history, which brings back its title.
        waitUntil("back in the web history") { web.toolbar.title == "轻餐点单" }
        web.js("XY.windowClose()")
        waitUntil("closed") { web.isFinishing }
    }

    @Test
    fun pageUsesTheDeviceClipboardStorageAndPhone() {
        val web = openPage()
        web.js("XY.getDeviceInfo({success: keep('device')}); XY.getNetworkType({success: keep('network')})")
        assertEquals(Build.MODEL, web.answer("device").get("name").asString)
        // The test allows any of the four statuses, since the connection type depends on the test
        // device.
        assertTrue(web.answer("network").get("status").asString in listOf("WIFI", "WWAN", "NoNet", "unknown"))

        web.js("XY.setClipboardData({data: '桌号 \"A3\"'}); XY.getClipboardData({success: keep('clip')})")
        assertEquals("桌号 \"A3\"", web.answer("clip").get("data").asString)
        web.js("XY.setScreenBrightness({value: 0.5}); XY.getScreenBrightness({success: keep('light')})")
        assertEquals(0.5, web.answer("light").get("value").asDouble, 0.001)
        web.js("XY.vibrateShort()")
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // vibrateShort must produce a vibration of exactly 200 ms.
        waitUntil("a short vibration") { vibrator.milliseconds == 200L }

        web.js("XY.setCache({key: 'cart', value: '2'}); XY.setSession({key: 'table', value: 'A3'}); XY.setConfig({key: 'lang', value: 'zh'})")
        // The three values are joined in script and read as one JSON string, so "2A3zh" means all
        // three were stored.
        waitUntil("kept") { web.js("XY.getCache('cart') + XY.getSession('table') + XY.getConfig('lang')") == "\"2A3zh\"" }
        web.js("XY.delCache('cart'); XY.clearSession('table')")
        // Only "zh" is left, so the deleted cache key and the cleared session key now read as
        // empty strings, not null or undefined.
        assertEquals("\"zh\"", web.js("XY.getCache('cart') + XY.getSession('table') + XY.getConfig('lang')"))

        web.js("XY.scanCode({success: keep('scan')})")
        // No answer can be awaited for scanCode, so the test waits for the last aArray entry to
        // become undefined.
        waitUntil("no scanner here: the call is dropped unanswered") { web.js("XY.aArray.length > 0 && XY.aArray[XY.aArray.length - 1] === undefined") == "true" }
        web.js("XY.makePhoneCall({phoneNumber: '0571-88886666'})")
        val dial = nextStarted()
        assertEquals(Intent.ACTION_DIAL, dial!!.action)
        assertEquals("tel:0571-88886666", dial.data.toString())
    }

    @Test
    fun aPageOfAnotherHostGetsNothingFromTheBridge() {
        val web = openPage()
        web.js("XY.setSession({key: 'table', value: 'A3'})")
        waitUntil("kept") { web.js("XY.getSession('table')") == "\"A3\"" }
        val other = start(Intent(app, WebViewActivity::class.java).putExtra("url", "http://127.0.0.1:${pages.address.port}/shop.html"))
        waitUntil("the page") { other.js("typeof XY.aArray") == "\"object\"" }
        other.js("XY.getUserInfo({success: keep('user')})")
        // The absence of an answer cannot be waited for. The main looper is run dry once, and then
        // the answer is checked as still missing.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("null", other.js("answers.user"))
        // The session value set by the localhost page must not be visible to the other host.
        assertEquals("null", other.js("XY.getSession('table')"))
    }

    @Test
    fun aliPayRunsTheAlipaySdkAndWithoutAPaymentThePageHearsUnpaid() {
        // Moves the device clock ten minutes forward before the payment call.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10)) // a device that has been on for a while
        val web = openPage()
        web.js("XY.aliPay({order: 'app_id=2021000000000000&method=alipay.trade.app.pay&biz_content=%7B%22total_amount%22%3A%2218.00%22%7D&sign=x', callBack: keep('pay')})")
        // The payment gets up to 60 seconds, instead of the default 10, to answer.
        val pay = web.answer("pay", 60)
        // With no payment made, the page hears status 0 and a non-empty message.
        assertEquals(0, pay.get("status").asInt)
        assertTrue(pay.get("msg").asString.isNotEmpty())
    }
}
