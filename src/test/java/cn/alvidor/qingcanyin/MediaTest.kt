/*
 * Tests each kind of chat media message end to end. The app sends through its chat screens to the
 * test server, and a Peer account on that server checks what arrived. The Peer then sends its own
 * message back for the app to receive and open. Uploads and downloads are compared byte for byte
 * through the server's file endpoint, read directly by the download helper. Before each test the
 * media player is shadowed so every opened file lasts 1500 ms and the last opened source is kept
 * in opened, which the voice and video assertions rely on. Pickers, camera and map screens are
 * started for result, and their results are handed back to the chat by hand.
 */
package cn.alvidor.qingcanyin

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.support.v7.widget.Toolbar
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import cn.alvidor.qingcanyin.api.APIUtils
import cn.jzvd.JZVideoPlayer
import cn.alvidor.qingcanyin.ui.activity.ChatSingleAudioActivity
import cn.alvidor.qingcanyin.ui.activity.ChatSingleDownloadActivity
import cn.alvidor.qingcanyin.ui.activity.ChatSinglePictureActivity
import cn.alvidor.qingcanyin.ui.activity.ChatSingleTakePhotoActivity
import cn.alvidor.qingcanyin.ui.activity.UserDetailsActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import cn.alvidor.qingcanyin.utils.ChatFileUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.entity.FileDownLoadInfo
import cn.alvidor.qingcanyin.utils.DownloadEntity
import cn.alvidor.qingcanyin.utils.DownloadManager
import com.yanzhenjie.permission.PermissionActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import host.HostWebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.Locale
import kotlin.random.Random

/** Media messages: voice, album, camera, file, location and card; upload and download. */
class MediaTest : AppTest() {

    /** What the device's media player opened last. */
    private var opened: DataSource? = null

    /** The device's media player: every media file it opens lasts 1.5 s. */
    @Before
    fun mediaLasts() = ShadowMediaPlayer.setMediaInfoProvider { opened = it; ShadowMediaPlayer.MediaInfo(1500, 0) }

    /**
     * Seeding the generator with the size makes the content depend only on the size: two calls
     * with 1000 give the same bytes, while different sizes give unrelated ones.
     */
    private fun bytes(size: Int) = Random(size).nextBytes(size)

    /** A file of the device, as a picker hands it over. */
    private fun deviceFile(name: String, content: ByteArray) =
            File(app.getExternalFilesDir(null), name).apply { parentFile.mkdirs(); writeBytes(content) }

    /** The data of the last message of the type that reached the peer. */
    private fun Peer.received(type: String): JsonObject? = lastMessage(type)?.getAsJsonObject("data")

    /** GET of a stored file: its bytes and Content-Disposition. */
    private fun download(fileKey: String): Pair<ByteArray, String?> {
        // A plain GET on the server's file path bypasses the app, so the assertions check what the
        // server really holds.
        val conn = URL("http://localhost:${server.port()}/files/$fileKey").openConnection() as HttpURLConnection
        return conn.inputStream.readBytes() to conn.getHeaderField("Content-Disposition")
    }

    /** What a peer's device does to send a file: the upload rounds FileModel makes; returns the file key. */
    private fun Peer.upload(name: String, content: ByteArray): String {
        // The MD5 digest is sent as lower-case hex, two digits per byte, so its 16 bytes give a
        // 32-character hashvalue.
        val hash = java.security.MessageDigest.getInstance("MD5").digest(content).joinToString("") { "%02x".format(it) }
        // Each round resends the file's metadata with one chunk. extension keeps the dot, so
        // hello.m4a gives .m4a. A name without a dot would make substring(-1) throw.
        val round = { num: Int, chunk: String ->
            call("public.file.uploadFile", "fromuserkey" to "", "type" to "", "hashvalue" to hash, "filename" to name,
                    "filesize" to content.size, "extension" to name.substring(name.lastIndexOf('.')), "nowuploadnum" to num,
                    "filecontent" to chunk).getAsJsonObject("data")
        }
        // The first round sends number 0 with no content. While the server wants more, it answers
        // with status 2 and the next range; any other status ends the loop.
        var answer = round(0, "")
        while (answer.get("status").asInt == 2) {
            val next = answer.getAsJsonObject("next")
            val stop = next.get("stop").asInt
            // stop counts as inclusive unless it equals the file size. For 20000 bytes, start 0
            // and stop 9999 send 10000 bytes through copyOfRange(0, 10000), while stop 20000 sends
            // up to the end without overrunning it. The chunk uses MIME Base64, which breaks lines
            // every 76 characters.
            answer = round(next.get("uploadnumber").asInt, Base64.getMimeEncoder().encodeToString(
                    content.copyOfRange(next.get("start").asInt, if (stop == content.size) stop else stop + 1)))
        }
        // The final answer carries the key that the message data refers to.
        return answer.get("filekey").asString
    }

    /** Picks a file of the device in the chat's file picker. */
    private fun Activity.sendFile(file: File) {
        click(R.id.tv_more_file)
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun sendsAFileAndTheReceiverDownloadsAndOpensIt() {
        // The peer is connected so it receives messages live, while the other account signs in
        // through the app.
        val lisi = Peer(server, "lisi", "123456").connect()
        mainAs("zhangsan")
        val chat = chatWith("openid_lisi")
        val content = bytes(150_000)
        chat.sendFile(deviceFile("report.pdf", content))

        // received reads the peer's last file message, and the wait polls until one arrives.
        waitUntil("the file reaches lisi") { lisi.received("file") != null }
        val file = lisi.received("file")!!
        assertEquals("report.pdf", file.get("fileName").asString)
        val (got, disposition) = download(file.get("fileKey").asString)
        assertArrayEquals(content, got)
        // The server must serve the stored file as an attachment under its original name.
        assertEquals("attachment;filename=report.pdf", disposition)
        // Row 0 is the sent file, and its send-state icon stops being visible once the send has
        // finished.
        waitUntil("sent") { chat.messages().row(0).findViewById<View>(R.id.iv_sendState).visibility != View.VISIBLE }
        assertEquals("report.pdf", chat.messages().row(0).findViewById<TextView>(R.id.tv_title).text.toString())

        // lisi passes it back; zhangsan downloads and opens it
        lisi.send("openid_zhangsan", "file", file.toString())
        // Reopening the chat loads the history, so the peer's copy appears as the second row,
        // after the one sent.
        val again = chatWith("openid_lisi")
        waitUntil("the received file") { again.messages().adapter!!.itemCount == 2 }
        again.messages().row(1).findViewById<View>(R.id.rl_file).performClick()
        val open = nextStarted()
        assertStarted(ChatSingleDownloadActivity::class.java, open)
        val download = start(open!!)
        val button = download.findViewById<Button>(R.id.btn_download)
        // Before downloading, the screen shows the name, two spaces and a progress of 0, with the
        // download label on the button. The label turns to the open label once the file is
        // complete.
        waitUntil("the file's name and size") { download.findViewById<TextView>(R.id.tv_progress).text.toString() == "report.pdf  0" }
        assertEquals("下载", button.text.toString())
        button.performClick()
        waitUntil("downloaded") { button.text.toString() == "打开" }
        button.performClick()
        val view = nextStarted()
        assertEquals(Intent.ACTION_VIEW, view!!.action)
        // The opened file must sit in a directory named file and hold exactly the uploaded bytes.
        assertEquals("file", File(view.data!!.path!!).parentFile.name)
        assertArrayEquals(content, File(view.data!!.path!!).readBytes())

        // after a restart the download list is read back as it was stored: the file is there to open
        val stored = SPUtils.getInstance("DownloadManager_${DataUtils.userInfo.ucode}")
        // Waiting for the stored JSON to name the file means the download's thread has written its
        // entry before the test reads it.
        waitUntil("the list stored") { stored.getString("list").contains("report.pdf") } // the download's thread is done
        @Suppress("UNCHECKED_CAST")
        (DownloadManager::class.java.getDeclaredField("list").apply { isAccessible = true }.get(null) as MutableList<DownloadEntity>).apply {
            clear()
            addAll(toList(stored.getString("list"), DownloadEntity::class.java))
        }
        // Starting the same intent again must find the file through the rebuilt list and show the
        // open label without downloading.
        val reopened = start(open)
        waitUntil("the downloaded file") { reopened.findViewById<Button>(R.id.btn_download).text.toString() == "打开" }
    }

    @Test
    fun aRefusedSendOrUploadMarksTheRowFailed() {
        mainAs("lisi")
        // A row counts as failed only when its send-state icon is visible and created from the
        // error drawable, so a row that is still sending does not match.
        val failed = { chat: Activity ->
            chat.messages().row(0).findViewById<ImageView>(R.id.iv_sendState).let {
                it.visibility == View.VISIBLE && shadowOf(it.drawable).createdFromResId == R.drawable.chat_ic_error
            }
        }
        val stranger = chatWith("openid_wangwu")
        // The chat is with an account that is not a friend, so the server refuses the send and the
        // toast shows its message.
        stranger.sendFile(deviceFile("menu.pdf", bytes(1000)))
        waitUntil("the send refused") { failed(stranger) }
        assertEquals("对方不是你的好友，请先添加好友", ShadowToast.getTextOfLatestToast())

        val friend = chatWith("openid_zhangsan")
        // setLength makes a sparse file of 101 shl 20 = 105,906,176 bytes, just over 100 MiB,
        // without writing content. Its upload must be refused, marking the row failed and showing
        // the size toast.
        friend.sendFile(File(app.getExternalFilesDir(null), "big.zip").apply { RandomAccessFile(this, "rw").use { it.setLength(101L shl 20) } })
        waitUntil("the upload refused") { failed(friend) }
        assertEquals("文件不能超过100M", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(qualifiers = "h4000dp") // a screen tall enough to show all of the rows
    fun aFileSentWhileOlderHistoryLoadsShowsItsStateOnItsOwnRow() {
        val lisi = Peer(server, "lisi", "123456")
        // The peer is not connected and only posts 21 texts to the server. That is one more than
        // the newest page holds, which leaves one older message for the refresh.
        repeat(21) { lisi.sendTo("openid_zhangsan", "第${it + 1}条") }
        mainAs("zhangsan")
        val chat = chatWith("openid_lisi")
        // 20 rows means the first page is complete, with the oldest message left out.
        waitUntil("the newest page") { chat.messages().adapter!!.itemCount == 20 }
        chat.sendFile(deviceFile("menu.pdf", bytes(1000)))
        chat.findViewById<SmartRefreshLayout>(R.id.srl_chat_single).autoRefresh() // the older one, while the file is on its way
        // 22 rows are the 20 newest, the older one inserted on top, and the file row, which moves
        // from position 20 to 21.
        waitUntil("the older one above") { chat.messages().adapter!!.itemCount == 22 }
        // The send state must land on the file's new position 21, not on the row that now sits
        // where the file used to be.
        waitUntil("the file's own row shows it sent") { chat.messages().row(21).findViewById<View>(R.id.iv_sendState).visibility == View.GONE }
    }

    /**
     * The event keeps x at 10 and takes y from the caller. A negative y lies above the record
     * button, which the app treats as dragging away to cancel.
     */
    private fun View.touch(action: Int, y: Float = 10f) =
            dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))

    @Test
    fun recordsAndSendsVoiceAndPlaysAReceivedOne() {
        val lisi = Peer(server, "lisi", "123456").connect()
        mainAs("zhangsan")
        val chat = chatWith("openid_lisi")
        val panel = chat.findViewById<View>(R.id.fl_voice)
        chat.click(R.id.tv_more_voice)
        // Without RECORD_AUDIO, the first tap asks for it through the permission library's
        // activity, and the panel stays hidden.
        assertStarted(PermissionActivity::class.java, nextStarted())
        assertEquals("no panel without the microphone", View.GONE, panel.visibility)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        chat.click(R.id.tv_more_voice)
        waitUntil("the voice panel") { panel.visibility == View.VISIBLE }

        val record = chat.findViewById<TextView>(R.id.tv_record)
        record.touch(MotionEvent.ACTION_DOWN)
        // Recording time follows the shadowed clock, and a 600 ms press is rejected as too short
        // on release.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        record.touch(MotionEvent.ACTION_UP)
        assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast())
        record.touch(MotionEvent.ACTION_DOWN)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // Dragging to y = -50 while pressed switches the label to the cancel hint, and releasing
        // there must leave no file in the audio directory.
        record.touch(MotionEvent.ACTION_MOVE, -50f)
        assertEquals("松开手指，取消发送", record.text.toString())
        record.touch(MotionEvent.ACTION_UP, -50f)
        assertEquals("nothing kept", 0, File(ChatFileUtils.AUDIO_SAVE_DIR).list()!!.size)

        record.touch(MotionEvent.ACTION_DOWN)
        assertEquals("松开 发送", record.text.toString())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        // Holding for 3 s gives a duration of 3 in the message and 3'' on the bubble. The one file
        // left in the audio directory must match what the server stored.
        record.touch(MotionEvent.ACTION_UP)
        waitUntil("the voice reaches lisi") { lisi.received("audio") != null }
        val voice = lisi.received("audio")!!
        assertEquals(3, voice.get("duration").asInt)
        assertArrayEquals(File(ChatFileUtils.AUDIO_SAVE_DIR).listFiles()!!.single().readBytes(), download(voice.get("fileKey").asString).first)
        assertEquals("3''", chat.messages().row(0).findViewById<TextView>(R.id.tv_duration).text.toString())

        // lisi's voice, played on tapping it
        val sound = bytes(20_000)
        // The peer's voice goes through the chunked upload, and the message then carries only its
        // key and a 2 s duration.
        val soundKey = lisi.upload("hello.m4a", sound)
        lisi.send("openid_zhangsan", "audio", """{"fileKey":"$soundKey","duration":2}""")
        val again = chatWith("openid_lisi")
        waitUntil("the received voice") { again.messages().adapter!!.itemCount == 2 }
        val bubble = again.messages().row(1)
        assertEquals("2''", bubble.findViewById<TextView>(R.id.tv_duration).text.toString())
        // Cleared so the later check sees the source this tap opened, not an earlier one.
        opened = null
        bubble.findViewById<View>(R.id.fl_audio).performClick()
        val animation = bubble.findViewById<View>(R.id.iv_audio).background as AnimationDrawable
        waitUntil("playing") { animation.isRunning }
        // The tap downloads the voice and records its path in DataUtils. That file must hold
        // exactly the uploaded bytes and be the source the media player opened.
        val played = File(DataUtils.getFileInfo(soundKey)!!.filePath!!)
        assertArrayEquals(sound, played.readBytes())
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(played)), opened)
        // Shadowed media lasts 1500 ms, so after 2 s of main-looper time playback has ended and
        // the animation must have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse("stops at the end", animation.isRunning)
    }

    @Test
    fun aVoiceWhoseDownloadBrokeOffPlaysWholeOnATurkishDevice() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("tr", "TR")) // "audio" upper-cases to "AUDİO", 12.5 prints as "12,5"
        try {
            val lisi = Peer(server, "lisi", "123456")
            mainAs("zhangsan")
            val sound = bytes(20_000)
            val key = lisi.upload("hello.m4a", sound)
            // A local copy of the first 5000 bytes and a stored record in state 2 describe a
            // download that broke off. The tap must complete it instead of playing the part.
            val part = File(ChatFileUtils.DOWN_SAVE_DIR, "hello.m4a").apply { parentFile.mkdirs(); writeBytes(sound.copyOf(5000)) }
            DataUtils.saveFileInfo(key, FileDownLoadInfo().apply {
                fileKey = key; filePath = part.path; fileSize = 20_000; downloadSize = 5000; downloadState = 2 // broke off
            })
            lisi.send("openid_zhangsan", "audio", """{"fileKey":"$key","duration":2}""")
            val chat = chatWith("openid_lisi")
            waitUntil("the received voice") { chat.messages().adapter!!.itemCount == 1 }
            chat.messages().row(0).findViewById<View>(R.id.fl_audio).performClick()
            // Once the player has opened a source, the file at the stored path must hold all 20000
            // bytes, not the first 5000.
            waitUntil("played") { opened != null }
            assertArrayEquals(sound, File(DataUtils.getFileInfo(key)!!.filePath!!).readBytes())
        } finally {
            // Restored in finally so a failing assertion does not leave the Turkish locale set for
            // later tests.
            Locale.setDefault(locale)
        }
    }

    /** A picture file's bytes, as a camera would save it. */
    private fun image(width: Int, height: Int, format: Bitmap.CompressFormat) = ByteArrayOutputStream().also {
        // The bitmap is solid red and compressed at quality 90. Its width and height are what the
        // sent picture must report.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(format, 90, it)
    }.toByteArray()

    @Test
    fun sendsPicturesAndVideosFromTheAlbumAndViewsThem() {
        val lisi = Peer(server, "lisi", "123456").connect()
        mainAs("zhangsan")
        val chat = chatWith("openid_lisi")
        chat.click(R.id.tv_more_album)
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertStarted(PictureSelectorActivity::class.java, pick.intent)
        val picture = deviceFile("dish.png", image(300, 200, Bitmap.CompressFormat.PNG))
        // Robolectric's video recordings hold their first frame only, as the camera stand-in's do
        val video = deviceFile("cooking.mp4", image(240, 320, Bitmap.CompressFormat.JPEG))
        // Both picks arrive in one result, so a single pick must send a picture message and a
        // video message.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(listOf(
                LocalMedia(picture.path, "image/png"), LocalMedia(video.path, "video/mp4"))))

        waitUntil("both reach lisi") { lisi.received("picture") != null && lisi.received("video") != null }
        val sentPicture = lisi.received("picture")!!
        assertEquals(300, sentPicture.get("width").asInt)
        assertEquals(200, sentPicture.get("height").asInt)
        assertArrayEquals(picture.readBytes(), download(sentPicture.get("fileKey").asString).first)
        val sentVideo = lisi.received("video")!!
        // 1500 is the duration the shadowed media player reports for every file, and the app must
        // send it as the video's duration.
        assertEquals(1500, sentVideo.get("duration").asInt)
        assertArrayEquals(video.readBytes(), download(sentVideo.get("fileKey").asString).first)
        chat.messages().row(0).findViewById<View>(R.id.iv_picture).performClick()
        val own = nextStarted()
        assertStarted(ChatSinglePictureActivity::class.java, own)
        // The sender's own picture opens from its local path, not from the server.
        assertEquals(picture.path, own!!.getStringExtra("picturePath"))

        // lisi's picture and video, from the server
        val photo = image(200, 100, Bitmap.CompressFormat.JPEG)
        val photoKey = lisi.upload("p.jpg", photo)
        lisi.send("openid_zhangsan", "picture", """{"fileKey":"$photoKey","width":200,"height":100}""")
        val clipKey = lisi.upload("c.mp4", image(100, 100, Bitmap.CompressFormat.JPEG))
        lisi.send("openid_zhangsan", "video", """{"fileKey":"$clipKey","duration":2000,"fileSize":1}""")
        val again = chatWith("openid_lisi")
        waitUntil("the received ones") { again.messages().adapter!!.itemCount == 4 }
        again.messages().row(2).findViewById<View>(R.id.iv_picture).performClick()
        val shown = nextStarted()
        // A received picture opens from the server's file URL built from its key.
        assertEquals(APIUtils.URL_FILE + photoKey, shown!!.getStringExtra("picturePath"))
        val viewer = start(shown)
        waitUntil("the picture shown") { viewer.findViewById<ImageView>(R.id.iv_show).drawable != null }
        again.messages().row(3).findViewById<View>(R.id.iv_picture).performClick()
        val play = nextStarted()
        assertStarted(ChatSingleAudioActivity::class.java, play)
        // A received video opens in ChatSingleAudioActivity with the file URL, not a downloaded
        // path.
        assertEquals(APIUtils.URL_FILE + clipKey, play!!.getStringExtra("filePath"))
        val player = start(play)
        player.findViewById<JZVideoPlayer>(R.id.video_player).startWindowFullscreen()
        Thread.sleep(400) // the player takes no back press in its first 300 ms of full screen
        // The first back press must only leave full screen, and the second finishes the activity.
        player.onBackPressed()
        assertFalse("back leaves the full screen first", player.isFinishing)
        player.onBackPressed()
        assertTrue(player.isFinishing)
    }

    @Test
    fun takesAPhotoAndAVideoAndSendsThem() {
        val lisi = Peer(server, "lisi", "123456").connect()
        mainAs("zhangsan")
        val chat = chatWith("openid_lisi")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Each shot opens the camera screen for result and taps the labelled button inside the
        // camera view. It then waits for the screen to finish and hands its result code and intent
        // back to the chat.
        val shoot = { button: String, resultCode: Int ->
            chat.click(R.id.tv_more_camera)
            var camera: IntentForResult? = null
            waitUntil("the camera") { camera = shadowOf(chat).nextStartedActivityForResult; camera != null }
            assertStarted(ChatSingleTakePhotoActivity::class.java, camera!!.intent)
            val screen = start(camera!!.intent)
            screen.findViewById<View>(R.id.jcameraview).clickText(button)
            waitUntil("the shot") { screen.isFinishing }
            assertEquals(resultCode, shadowOf(screen).resultCode)
            shadowOf(chat).receiveResult(camera!!.intent, resultCode, shadowOf(screen).resultIntent)
        }
        // The test expects result code 1001 after the photo button and 1002 after the video
        // button, and each must lead to one sent message.
        shoot("拍照", 1001)
        waitUntil("the photo reaches lisi") { lisi.received("picture") != null }
        shoot("录像", 1002)
        waitUntil("the video reaches lisi") { lisi.received("video") != null }
        // Each directory must hold exactly one file, the one that was sent; single() fails on none
        // or on more than one.
        val photo = File(ChatFileUtils.PHOTO_SAVE_DIR).listFiles()!!.single()
        assertArrayEquals(photo.readBytes(), download(lisi.received("picture")!!.get("fileKey").asString).first)
        val video = File(ChatFileUtils.VIDEO_SAVE_DIR).listFiles()!!.single()
        assertArrayEquals(video.readBytes(), download(lisi.received("video")!!.get("fileKey").asString).first)

        val camera = shadowOf(chat).run { chat.click(R.id.tv_more_camera); nextStartedActivityForResult }
        // A result code of 1003 with an empty intent must only show the camera-failure toast.
        shadowOf(chat).receiveResult(camera.intent, 1003, Intent())
        assertEquals("相机打开失败", ShadowToast.getTextOfLatestToast())
    }

    /** Runs the toolbar's menu entry as a tap on it does. */
    private fun Activity.menu(title: String) {
        val menu = findViewById<Toolbar>(R.id.toolbar).menu
        // Takes the first item whose title starts with the given text, so a title with a suffix
        // still matches. first throws if no item does.
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title.toString().startsWith(title) }
        menu.performIdentifierAction(item.itemId, 0)
    }

    @Test
    @Config(shadows = [HostWebView::class])
    fun sendsALocationAndOpensAReceivedOne() {
        val lisi = Peer(server, "lisi", "123456").connect()
        mainAs("zhangsan")
        val chat = chatWith("openid_lisi")
        chat.click(R.id.tv_more_location)
        val pick = shadowOf(chat).nextStartedActivityForResult
        val map = start(pick.intent)
        waitUntil("the menu") { map.findViewById<Toolbar>(R.id.toolbar).menu.size() > 0 }
        // Confirming before a place is chosen must only show a toast.
        map.menu("确定")
        assertEquals("请选择位置", ShadowToast.getTextOfLatestToast())
        // the picker page lists the places; the user taps the second one
        waitUntil("the picker page") { map.js("typeof XY.setLocalInfo") == "\"function\"" }
        assertEquals("选择位置", map.findViewById<Toolbar>(R.id.toolbar).title)
        val asked = mutableMapOf<String, Boolean>()
        // The web view's geolocation prompt is called directly for two origins, and the callback
        // records the answer given to each.
        listOf("http://localhost:8866/", "http://maps.example/").forEach { origin ->
            shadowOf(map.findViewById<WebView>(R.id.webView)).webChromeClient
                    .onGeolocationPermissionsShowPrompt(origin) { o, allow, _ -> asked[o] = allow }
        }
        assertEquals("the device's position for the app's own page only",
                mapOf("http://localhost:8866/" to true, "http://maps.example/" to false), asked)
        // choose(1) runs the page's own script. With a place chosen, confirming must set RESULT_OK
        // and an intent that the chat turns into a location message.
        map.js("choose(1)")
        map.menu("确定")
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(map).resultIntent)
        waitUntil("the location reaches lisi") { lisi.received("location") != null }
        val place = lisi.received("location")!!
        // A delta of 0.0 means the coordinates must arrive exactly as chosen.
        assertEquals(39.9055, place.get("latitude").asDouble, 0.0)
        assertEquals(116.3976, place.get("longitude").asDouble, 0.0)
        assertEquals("北京市东城区东长安街", place.get("name").asString)

        lisi.send("openid_zhangsan", "location", """{"latitude":31.2304,"longitude":121.4737,"name":"上海市黄浦区人民广场"}""")
        val again = chatWith("openid_lisi")
        waitUntil("the received place") { again.messages().adapter!!.itemCount == 2 }
        val row = again.messages().row(1)
        assertEquals("上海市黄浦区人民广场", row.findViewById<TextView>(R.id.tv_location).text.toString())
        row.findViewById<View>(R.id.cardView_location).performClick()
        val view = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The view intent's data must carry the coordinates and the name in exactly this form.
        assertTrue(view.dataString!!, view.dataString!!.contains("coord: 31.2304,121.4737;title: 上海市黄浦区人民广场"))
    }

    @Test
    fun sendsACardAndOpensAReceivedOne() {
        val lisi = Peer(server, "lisi", "123456").connect()
        lisi.sendTo("openid_zhangsan", "在") // a recent chat with lisi
        mainAs("zhangsan")
        // The card is sent in group 200001, and the peer must receive it there.
        val group = groupChat(200001)
        group.click(R.id.tv_more_card)
        val pick = shadowOf(group).nextStartedActivityForResult
        val select = start(pick.intent)
        waitUntil("the menu") { select.findViewById<Toolbar>(R.id.toolbar).menu.size() > 0 }
        select.menu("确定")
        // Confirming with nothing selected must only show the toast.
        assertEquals("还没有选择", ShadowToast.getTextOfLatestToast())
        val chats = select.findViewById<RecyclerView>(R.id.rv_chat)
        // The recent-chat list holds only the one conversation created above.
        waitUntil("the recent chats") { chats.adapter!!.itemCount == 1 }
        chats.row(0).performClick()
        select.menu("确定")
        // Whatever code and intent the selection screen set are passed back unchanged.
        shadowOf(group).receiveResult(pick.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        waitUntil("the card reaches the group") { lisi.received("card") != null }
        val card = lisi.received("card")!!
        // The card carries the peer's display name, its number as subContent and its open id in
        // local.body. The receiving side opens the profile with that open id.
        assertEquals("李四", card.get("content").asString)
        assertEquals("100002", card.get("subContent").asString)
        assertEquals("openid_lisi", card.getAsJsonObject("local").get("body").asString)

        // The same card data is sent back one to one, so the app must render and open a received
        // card.
        lisi.send("openid_zhangsan", "card", card.toString())
        val again = chatWith("openid_lisi")
        waitUntil("the received card") { again.messages().adapter!!.itemCount == 2 }
        val row = again.messages().row(1)
        assertEquals("李四", row.findViewById<TextView>(R.id.tv_content).text.toString())
        row.findViewById<View>(R.id.cardView_card).performClick()
        val open = nextStarted()
        assertStarted(UserDetailsActivity::class.java, open)
        // Tapping the card must open the user details for the open id the card carries.
        assertEquals("openid_lisi", open!!.getStringExtra("openId"))
    }
}
