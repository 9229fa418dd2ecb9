package cn.alvidor.qingcanyin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import cn.alvidor.qingcanyin.ui.activity.ChatSingleActivity
import cn.alvidor.qingcanyin.ui.activity.ChatSingleDownloadActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlin.random.Random

/** Media messages: voice, album, camera, file, location and card; upload and download. */
class MediaTest : AppTest() {

    private fun bytes(size: Int) = Random(size).nextBytes(size)

    /** A file of the device, as a picker hands it over. */
    private fun deviceFile(name: String, content: ByteArray) =
            File(app.getExternalFilesDir(null), name).apply { parentFile.mkdirs(); writeBytes(content) }

    /** The data of the last message of the type that reached the peer. */
    private fun Peer.received(type: String): JsonObject? = frames.asSequence()
            .map { JsonParser().parse(it).asJsonObject }
            .lastOrNull { it.get("type").asString.startsWith("message") && it.getAsJsonObject("data")?.get("type")?.asString == type }
            ?.getAsJsonObject("data")?.getAsJsonObject("data")

    /** GET of a stored file: its bytes and Content-Disposition. */
    private fun download(fileKey: String): Pair<ByteArray, String?> {
        val conn = URL("http://localhost:${server.port()}/files/$fileKey").openConnection() as HttpURLConnection
        return conn.inputStream.readBytes() to conn.getHeaderField("Content-Disposition")
    }

    private fun chatWith(openId: String): Activity =
            start(Intent(app, ChatSingleActivity::class.java).putExtra("openId", openId))

    private fun Activity.list() = findViewById<RecyclerView>(R.id.rv_chat_single)

    @Test
    fun sendsAFileAndTheReceiverDownloadsAndOpensIt() {
        val lisi = Peer(server, "lisi", "123456").connect()
        mainAs("zhangsan")
        val chat = chatWith("openid_lisi")
        val content = bytes(150_000)
        chat.click(R.id.tv_more_file)
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(deviceFile("report.pdf", content))))

        waitUntil("the file reaches lisi") { lisi.received("file") != null }
        val file = lisi.received("file")!!
        assertEquals("report.pdf", file.get("fileName").asString)
        val (got, disposition) = download(file.get("fileKey").asString)
        assertArrayEquals(content, got)
        assertEquals("attachment;filename=report.pdf", disposition)
        waitUntil("sent") { chat.list().row(0).findViewById<android.view.View>(R.id.iv_sendState).visibility != android.view.View.VISIBLE }
        assertEquals("report.pdf", chat.list().row(0).findViewById<TextView>(R.id.tv_title).text.toString())

        // lisi passes it back; zhangsan downloads and opens it
        lisi.call("message.Message.sendToFriend", "from_openid" to lisi.openid, "to_openid" to "openid_zhangsan",
                "senddata" to """{"type":"file","data":$file}""")
        val again = chatWith("openid_lisi")
        waitUntil("the received file") { again.list().adapter!!.itemCount == 2 }
        again.list().row(1).findViewById<android.view.View>(R.id.rl_file).performClick()
        val open = nextStarted()
        assertStarted(ChatSingleDownloadActivity::class.java, open)
        val download = start(open!!)
        val button = download.findViewById<Button>(R.id.btn_download)
        waitUntil("the file's name and size") { download.findViewById<TextView>(R.id.tv_progress).text.toString() == "report.pdf  0" }
        assertEquals("下载", button.text.toString())
        button.performClick()
        waitUntil("downloaded") { button.text.toString() == "打开" }
        button.performClick()
        val view = nextStarted()
        assertEquals(Intent.ACTION_VIEW, view!!.action)
        assertEquals("file", File(view.data!!.path!!).parentFile.name)
        assertArrayEquals(content, File(view.data!!.path!!).readBytes())
    }
}
