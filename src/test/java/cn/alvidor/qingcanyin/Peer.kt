package cn.alvidor.qingcanyin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.java_websocket.client.WebSocketClient
import org.junit.Assert.assertEquals
import org.java_websocket.handshake.ServerHandshake
import stub.server.StubServer
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The other user of a conversation, on another device: signed calls to the stand-in server as the
 * app makes them, and a socket that keeps the frames it receives.
 */
class Peer(private val server: StubServer, account: String, password: String) {
    /**
     * Empty until login finishes. Calls made before that, the login and the profile fetch, go out
     * without an openid.
     */
    var openid = ""
        private set
    val frames = CopyOnWriteArrayList<String>()

    init {
        // Logs in, then reads the profile to learn this user's openid.
        val token = call("login.User.login", "user" to account, "pass" to password, "type" to "qingcanyinmobile.android")
                .getAsJsonObject("data").get("user_token").asString
        openid = call("user.User.getUserInfo", "user_token" to token).getAsJsonObject("data").get("openid").asString
    }

    /** One signed call; returns the whole answer {code, msg, data}. */
    fun call(method: String, vararg params: Pair<String, Any>): JsonObject {
        // Sorted by key, so both the signature string and the body list fields in alphabetical
        // order. The timestamp is in whole seconds.
        val fields = sortedMapOf<String, Any>(*params, "appid" to server.appid(), "method" to method,
                "timestamp" to System.currentTimeMillis() / 1000, "version" to 1.0)
        // An openid passed in by the caller wins over this peer's own.
        if (openid.isNotEmpty() && "openid" !in fields) fields["openid"] = openid
        // The signature input is every field plus the secret, sorted by key and joined as
        // key=value with "&", without URL encoding. Example:
        // "appid=…&method=…&secret=…&timestamp=…&version=1.0".
        val signed = (fields + ("secret" to server.secret())).toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        // Lowercase hex with two digits per byte, giving 32 characters.
        val sign = MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        // The body carries the URL-encoded fields plus sign. The secret is only ever part of the
        // signed string.
        val body = (fields + ("sign" to sign)).entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" }
        val conn = URL("http://localhost:${server.port()}/api/").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser().parse(conn.inputStream.reader().readText()).asJsonObject
    }

    /** Sends a friend a message as the app's chat does, senddata {type, data}; it must be accepted. */
    fun send(to: String, type: String, data: String) = assertEquals("1", call("message.Message.sendToFriend",
            "from_openid" to openid, "to_openid" to to, "senddata" to """{"type":"$type","data":$data}""").get("code").asString)

    /** Sends a friend a text message. */
    fun sendTo(to: String, text: String) = send(to, "text", """{"text":"${URLEncoder.encode(text, "UTF-8")}"}""")

    /** The last chat message (MessageInfo) pushed to this peer, of the type when given. */
    fun lastMessage(type: String? = null): JsonObject? = frames.map { JsonParser().parse(it).asJsonObject }
            .lastOrNull { it.get("type").asString in setOf("messageFriend", "messageGroup") && (type == null || it.getAsJsonObject("data").get("type").asString == type) }
            ?.getAsJsonObject("data")

    /** Connects the socket and binds it to this user, as the app does on connect_success. */
    fun connect(): Peer {
        // The socket listens on the HTTP port plus one.
        val socket = object : WebSocketClient(URI("ws://localhost:${server.port() + 1}/")) {
            override fun onOpen(handshake: ServerHandshake) {}
            override fun onMessage(message: String) {
                val json = JsonParser().parse(message).asJsonObject
                // connect_success carries the client id. Binding it to a terminal id is what lets
                // the server push this user's messages here.
                if (json.get("type").asString == "connect_success") {
                    val terminal = call("openapi.Bin.getTerminalid", "clientlocalid" to "peer-$openid", "terminalname" to "peer",
                            "clinttype" to "qingcanyinmobile.android").getAsJsonObject("data").get("terminalid").asString
                    call("socket.Socket.reg", "clientid" to json.get("data").asString, "terminalid" to terminal,
                            "clienttype" to "qingcanyinmobile.android")
                }
                // Every frame is kept, including connect_success itself.
                frames.add(message)
            }
            override fun onClose(code: Int, reason: String, remote: Boolean) {}
            override fun onError(ex: Exception) {}
        }
        // Returns once the socket is open. Binding follows on the socket's own thread, so callers
        // that need it must wait for it.
        socket.connectBlocking()
        return this
    }
}
