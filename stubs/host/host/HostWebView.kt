// Stand-in for the device's WebView: Robolectric's loads nothing and runs no script. This one
// fetches the page over HTTP (with the view's user agent), runs its scripts (inline and src) in
// Rhino with window, document.title, console.log and setTimeout, and hands the page the objects
// added with addJavascriptInterface (their @JavascriptInterface methods; an undefined String
// argument arrives as "undefined", as in Android's bridge). Scripts and the bridge's calls run on
// the thread "JavaBridge" (a looper thread, as on a device); the clients hear onPageStarted (at the
// load), onProgressChanged(100), onReceivedTitle and onPageFinished on the main thread.
// loadUrl("javascript:") and evaluateJavascript run in the current page. No DOM, layout, cookies or page navigation.
// Use it with @Config(shadows = [HostWebView::class]).
package host

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import kotlin.concurrent.schedule
import kotlin.concurrent.thread

@Implements(WebView::class)
class HostWebView : ShadowWebView() {
    @RealObject
    private lateinit var view: WebView
    private val main = Handler(Looper.getMainLooper())
    private val bridge by lazy { Handler(HandlerThread("JavaBridge").apply { isDaemon = true; start() }.looper) }
    private val timers by lazy { Timer(true) }
    private val interfaces = LinkedHashMap<String, Any>()
    private val history = ArrayList<String>()
    private var scope: ScriptableObject? = null
    @Volatile
    private var title = ""

    @Implementation
    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
        if (url.startsWith("javascript:")) {
            bridge.post { run(url.substring(11)) }
        } else {
            history.add(url)
            open(url)
        }
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        bridge.post {
            val json = scope?.let { page -> js { cx -> NativeJSON.stringify(cx, page, run(script), null, null) as? String } } ?: "null"
            main.post { callback?.onReceiveValue(json) }
        }
    }

    @Implementation
    override fun addJavascriptInterface(obj: Any, name: String) {
        super.addJavascriptInterface(obj, name)
        interfaces[name] = obj
    }

    @Implementation
    override fun reload() {
        history.lastOrNull()?.let { open(it) }
    }

    @Implementation
    override fun canGoBack() = history.size > 1

    @Implementation
    override fun goBack() {
        // Going back fetches and runs the earlier page again, unlike a device, which may restore
        // it from its cache. The dropped entry cannot be reached going forward.
        if (canGoBack()) {
            history.removeAt(history.lastIndex)
            open(history.last())
        }
    }

    @Implementation
    override fun getUrl(): String? = history.lastOrNull()

    @Implementation
    override fun getTitle(): String = title

    private fun open(url: String) {
        val agent = view.settings.userAgentString
        webViewClient?.onPageStarted(view, url, null) // before any script of the page, as on a device
        thread(isDaemon = true) {
            val html = try {
                fetch(url, agent)
            } catch (e: Exception) {
                // Any failure, an HTTP error status included, is reported as code -2
                // (ERROR_HOST_LOOKUP), unlike a device, which gives the matching code.
                @Suppress("DEPRECATION")
                main.post { webViewClient?.onReceivedError(view, -2, e.toString(), url) }
                return@thread
            }
            val scripts = Regex("<script\\b([^>]*)>([\\s\\S]*?)</script>", RegexOption.IGNORE_CASE).findAll(html).map {
                val src = Regex("src\\s*=\\s*[\"']([^\"']+)").find(it.groupValues[1])?.groupValues?.get(1)
                if (src == null) it.groupValues[2] else fetch(URL(URL(url), src).toString(), agent)
            }.toList()
            bridge.post {
                title = Regex("<title>([\\s\\S]*?)</title>", RegexOption.IGNORE_CASE).find(html)?.groupValues?.get(1)?.trim() ?: ""
                scope = js { cx -> page(cx, url) }
                scripts.forEach { run(it) }
                title = js { ScriptableObject.getProperty(scope!!.get("document", scope) as Scriptable, "title").toString() }
                main.post {
                    webChromeClient?.onProgressChanged(view, 100)
                    webChromeClient?.onReceivedTitle(view, title)
                    webViewClient?.onPageFinished(view, url)
                }
            }
        }
    }

    private fun fetch(url: String, agent: String): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.setRequestProperty("User-Agent", agent)
        return conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    private fun <T> js(block: (Context) -> T): T {
        val cx = Context.enter()
        try {
            cx.optimizationLevel = -1
            cx.languageVersion = Context.VERSION_ES6
            return block(cx)
        } finally {
            Context.exit()
        }
    }

    /** Runs a script in the page; a failure is printed as the console would show it. */
    private fun run(code: String): Any? = js { cx ->
        try {
            scope?.let { cx.evaluateString(it, code, "page", 1, null) }
        } catch (e: Exception) {
            println("[web] $e")
            null
        }
    }

    /** A new global scope for the page at url, with the interfaces. */
    private fun page(cx: Context, url: String): ScriptableObject {
        val global = cx.initSafeStandardObjects()
        global.put("window", global, global)
        val document = cx.newObject(global)
        document.put("title", document, title)
        document.put("URL", document, url)
        global.put("document", global, document)
        val console = cx.newObject(global)
        console.put("log", console, function { args -> println("[web] " + args.joinToString(" ") { Context.toString(it) }) })
        global.put("console", global, console)
        // A timer of the page runs its function on the bridge's thread, while the page is still shown.
        global.put("setTimeout", global, function { args ->
            val f = args.getOrNull(0) as? Function
            timers.schedule(Context.toNumber(args.getOrNull(1)).toLong().coerceAtLeast(0)) {
                bridge.post { if (scope === global && f != null) js { cx -> runCatching { f.call(cx, global, global, emptyArray()) }.onFailure { println("[web] $it") } } }
            }
            Undefined.instance
        })
        for ((name, obj) in interfaces) {
            val o = cx.newObject(global)
            obj.javaClass.methods.filter { it.isAnnotationPresent(JavascriptInterface::class.java) }.forEach { m ->
                m.isAccessible = true
                o.put(m.name, o, function { args ->
                    val params = m.parameterTypes.mapIndexed { i, type -> toJava(args.getOrElse(i) { Undefined.instance }, type) }
                    val result = m.invoke(obj, *params.toTypedArray())
                    if (m.returnType == Void.TYPE) Undefined.instance else Context.javaToJS(result, global)
                })
            }
            global.put(name, global, o)
        }
        return global
    }

    private fun function(body: (Array<Any?>) -> Any?) = object : BaseFunction() {
        override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<Any?>): Any? = body(args)
    }

    private fun toJava(value: Any?, type: Class<*>): Any? = when {
        type == String::class.java -> if (value == null) null else Context.toString(value)
        type == Int::class.javaPrimitiveType -> Context.toNumber(value).toInt()
        type == Long::class.javaPrimitiveType -> Context.toNumber(value).toLong()
        type == Double::class.javaPrimitiveType -> Context.toNumber(value)
        type == Boolean::class.javaPrimitiveType -> Context.toBoolean(value)
        else -> Context.jsToJava(value, type)
    }
}
