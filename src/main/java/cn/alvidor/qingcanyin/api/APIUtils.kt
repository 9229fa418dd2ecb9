package cn.alvidor.qingcanyin.api

import android.net.Uri
import cn.alvidor.qingcanyin.R
import com.blankj.utilcode.util.Utils
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Server addresses and the Retrofit services. Every address is on the host of the setting
 * R.string.server_address.
 */
object APIUtils {
    /**
     * Read once, the first time APIUtils is used.
     */
    private val host: String = Utils.getApp().getString(R.string.server_address)

    private val URL_SERVER = "http://$host:8866/"
    /** The one endpoint of the API; every call posts its method name to it. */
    private val URL_API = URL_SERVER + "api/"
    /** Stored files, by file key. */
    @JvmField val URL_FILE = URL_SERVER + "files/"
    @JvmField val URL_FILE_UPLOAD = URL_SERVER + "Fileupload/"
    @JvmField val URL_NEWS_DETAILS = URL_SERVER + "news/"
    /** The location picker page that WebViewLocationActivity loads when it is given no url. */
    @JvmField val URL_LOCATION_PICKER = URL_SERVER + "static/autonavimap.html"
    /**
     * The WebSocket uses the same host on the next port.
     */
    @JvmField val URL_SOCKET = "ws://$host:8867/"

    /**
     * One Retrofit per base url, shared by every service that uses that url.
     */
    private val services = mutableMapOf<String, Retrofit>()

    /** Whether the page at url (or a web origin) is on the app's own server. */
    @JvmStatic
    fun isServerPage(url: String?): Boolean = url != null && Uri.parse(url).host == host

    fun <T> getService(service: Class<T>): T = getService(service, URL_API)

    fun <T> getService(service: Class<T>, baseUrl: String): T {
        // Locked so that two threads asking for the same base url do not build two instances.
        val retrofit = synchronized(services) {
            services.getOrPut(baseUrl) {
                Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
            }
        }
        // A new service proxy is made on each call; only the Retrofit is cached.
        return retrofit.create(service)
    }

    /**
     * Turns \uXXXX escapes back into their characters.
     */
    fun unicode2String(s: String): String? {
        val sb = StringBuilder()
        var i = 0
        while (i < s.length) {
            if (s.startsWith("\\u", i) && i + 6 <= s.length) {
                val code = s.substring(i + 2, i + 6).toIntOrNull(16)
                if (code != null) {
                    sb.append(code.toChar())
                    i += 6
                    continue
                }
            }
            sb.append(s[i])
            i++
        }
        return sb.toString()
    }
}
