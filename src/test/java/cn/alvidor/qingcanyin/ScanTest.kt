/*
 * Tests the QR scanner opened from the Messages tab: codes seen by the camera, codes in album
 * pictures, and codes that log a PC page in. openScanner returns both the request intent and the
 * started scanner. The PC flow needs the intent to feed the scanner's result back to the main
 * screen. showCode feeds an encoded bitmap straight to the ZXingView decoder, and photoOf draws a
 * ZXing matrix into a larger picture. pc signs calls without a user to play the PC side, whose
 * code state pcState reads back.
 */
package cn.alvidor.qingcanyin

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v7.view.menu.MenuItemImpl
import android.support.v7.widget.Toolbar
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.alvidor.qingcanyin.ui.activity.GroupDetailsActivity
import cn.alvidor.qingcanyin.ui.activity.QrcodeActivity
import cn.alvidor.qingcanyin.ui.activity.ScanCodeActivity
import cn.alvidor.qingcanyin.ui.activity.UserDetailsActivity
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import javax.imageio.ImageIO

/** Scanning a QR code from the Messages tab: a friend, a group, other text, and logging in on a PC. */
class ScanTest : AppTest() {

    /** "+" → "扫一扫" on the Messages tab; returns the request the app made and the scanner it opened. */
    private fun openScanner(main: Activity): Pair<Intent, Activity> {
        // Item 0 of the Messages toolbar holds the add submenu. The scan entry is found by title,
        // and invoke() runs its action as a tap would.
        val add = main.findViewById<Toolbar>(R.id.toolbar_mainChat).menu.getItem(0).subMenu!!
        (0 until add.size()).map { add.getItem(it) }.first { it.title == "扫一扫" }.let { (it as MenuItemImpl).invoke() }
        val intent = nextStarted()
        assertStarted(ScanCodeActivity::class.java, intent)
        return intent!! to start(intent)
    }

    /** Holds the camera over a code with this text. */
    private fun Activity.showCode(text: String) =
            findViewById<ZXingView>(R.id.zView).decodeFrame(QRCodeEncoder.syncEncodeQRCode(text, 240))

    /**
     * NO_WRAP keeps the Base64 on one line, so it fits in the data parameter without line breaks.
     */
    private fun base64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.NO_WRAP)

    /** A photo with the code on it, somewhat off centre on a grey background, as a PNG file. */
    private fun photoOf(text: String?): String {
        val photo = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        val g = photo.createGraphics()
        g.color = Color(0xB0, 0xB4, 0xAA)
        g.fillRect(0, 0, 640, 480)
        g.color = Color.WHITE
        // A white 300×300 square at (150, 90) gives the code a quiet margin. Its centre x is 300
        // against the picture's 320, so it sits 20 px left of centre.
        g.fillRect(150, 90, 300, 300)
        // With null text only the blank square is drawn, giving a picture with no code in it.
        if (text != null) {
            val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 260, 260)
            g.color = Color(0x20, 0x20, 0x28)
            // Each set cell of the 260×260 matrix becomes one dark pixel from (170, 110). That
            // leaves a 20 px white border inside the square on every side, ending at (430, 370).
            for (y in 0 until m.height) for (x in 0 until m.width) if (m.get(x, y)) g.fillRect(170 + x, 110 + y, 1, 1)
        }
        val file = File.createTempFile("photo", ".png")
        ImageIO.write(photo, "png", file)
        return file.path
    }

    /** "相册" on the scanner, then the picture chosen in the gallery. */
    private fun Activity.pickFromAlbum(path: String) {
        val menu = findViewById<Toolbar>(R.id.toolbar).menu
        (0 until menu.size()).map { menu.getItem(it) }.first { it.title == "相册" }.let { (it as MenuItemImpl).invoke() }
        val gallery = nextStarted()
        assertStarted(PictureSelectorActivity::class.java, gallery)
        // Delivers the gallery result to the scanner, carrying a single LocalMedia for the PNG at
        // that path.
        shadowOf(this).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(listOf(LocalMedia(path, "image/png"))))
    }


    @Test
    fun friendAndGroupCodesOpenTheirPagesAndOtherTextCanBeCopied() {
        val main = mainAs("zhangsan")
        var scanner = openScanner(main).second
        // true means the decoder read the code. The friend code carries the openid in Base64 after
        // data=.
        assertTrue(scanner.showCode("qcc://addFriend?data=" + base64("openid_lisi")))
        val friend = nextStarted()
        assertStarted(UserDetailsActivity::class.java, friend)
        assertEquals("openid_lisi", friend!!.getStringExtra("openId"))
        // After a recognised code the scanner finishes, so each later step opens a new one.
        assertTrue(scanner.isFinishing)

        scanner = openScanner(main).second
        scanner.pickFromAlbum(photoOf(null))
        // A picture without a code is reported only by toast, which is awaited because decoding
        // the picture does not finish inline.
        waitUntil("no code found") { ShadowToast.getTextOfLatestToast() == "未检测到二维码，请重试！" }
        scanner.pickFromAlbum(photoOf("qcc://addGroup?data=" + base64("200001")))
        val group = nextStarted()
        assertStarted(GroupDetailsActivity::class.java, group)
        assertEquals(200001, group!!.getIntExtra("groupCode", 0))

        scanner = openScanner(main).second
        // Text that is not a qcc link opens a dialog showing the text itself, with a copy button.
        assertTrue(scanner.showCode("B7桌 · 满100减20 (周末可用)"))
        val result = dialogWith("B7桌 · 满100减20 (周末可用)")
        result.window!!.decorView.clickText("复制")
        waitUntil("the dialog closes") { !result.isShowing }
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals("B7桌 · 满100减20 (周末可用)", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        // Once the dialog has closed, the same scanner still decodes a code, so it went back to
        // scanning.
        assertTrue("spotting again", scanner.showCode("qcc://addFriend?data=" + base64("openid_wangwu")))
    }

    @Test
    fun aQrCardSavedToTheAlbumOpensItsUser() {
        mainAs("wangwu")
        // The other account's card is awaited until the ImageView holds a bitmap. That bitmap is
        // then saved as PNG at quality 100 and picked from the album.
        val image = start(Intent(app, QrcodeActivity::class.java)).findViewById<ImageView>(R.id.iv_qrcode)
        waitUntil("the card") { image.drawable is BitmapDrawable }
        val card = File.createTempFile("card", ".png")
        card.outputStream().use { (image.drawable as BitmapDrawable).bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // mainAs switches to the scanning account, so the card scanned belongs to a different
        // user.
        openScanner(mainAs("zhangsan")).second.pickFromAlbum(card.path)
        val friend = nextStarted()
        assertStarted(UserDetailsActivity::class.java, friend)
        assertEquals("openid_wangwu", friend!!.getStringExtra("openId"))
    }

    /** A call of the PC's login page to the stand-in server (signed like the app's, with no user). */
    private fun pc(method: String, vararg params: Pair<String, Any>): JsonObject {
        // Same signing as Peer.call but with no openid. The fields are sorted by key, the secret
        // is added, and all are joined as key=value with & and hashed with MD5 into lowercase hex.
        val fields = sortedMapOf<String, Any>(*params, "appid" to server.appid(), "method" to method,
                "timestamp" to System.currentTimeMillis() / 1000, "version" to 1.0)
        val signed = (fields + ("secret" to server.secret())).toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        // The secret goes only into the hashed string. The sent fields get the sign in its place.
        fields["sign"] = MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        val conn = URL("http://localhost:${server.port()}/api/").openConnection() as HttpURLConnection
        // With doOutput set and the body written, HttpURLConnection sends a POST without an
        // explicit method.
        conn.doOutput = true
        conn.outputStream.use { out -> out.write(fields.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" }.toByteArray()) }
        return JsonParser().parse(conn.inputStream.reader().readText()).asJsonObject
    }

    private fun pcState(qrcode: String) = pc("user.Qrcode.getQrcodeState", "qrcode" to qrcode).getAsJsonObject("data")

    /** Scans the text with the camera; the scanner hands it back to the Messages tab. */
    private fun scanLogin(main: Activity, text: String) {
        val (request, scanner) = openScanner(main)
        // Retried until the decoder reports a hit.
        waitUntil("the camera reads the code") { scanner.showCode(text) }
        assertTrue(scanner.isFinishing)
        // Hands the scanner's result code and intent to the main screen under the original
        // request, which the system would do when the scanner finishes.
        shadowOf(main).receiveResult(request, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    }

    @Test
    fun pcLoginWaitsForTheUserToConfirm() {
        // getQrcode returns the code's id in qrcode and the text to encode in content.
        val code = pc("user.Qrcode.getQrcode").getAsJsonObject("data")
        val qrcode = code.get("qrcode").asString
        val main = mainAs("zhangsan")
        scanLogin(main, code.get("content").asString)
        val ask = dialogWith("您确定登录吗?").window!!.decorView
        // State 1: scanned, with the user's answer still pending.
        assertEquals("scanned, pending", 1, pcState(qrcode).get("state").asInt)

        ask.clickText("登录")
        waitUntil("logged in") { ShadowToast.getTextOfLatestToast() == "登录成功" }
        val state = pcState(qrcode)
        // State 2 after confirming. The state then carries a user_token for the PC page, which
        // must belong to the scanning account.
        assertEquals(2, state.get("state").asInt)
        val token = state.getAsJsonObject("token").get("user_token").asString
        assertEquals("openid_zhangsan", pc("user.User.getUserInfo", "user_token" to token).getAsJsonObject("data").get("openid").asString)
    }

    @Test
    fun pcLoginCancelledAndUnknownOrUsedCodesShowTheServersWord() {
        val qrcode = pc("user.Qrcode.getQrcode").getAsJsonObject("data").get("qrcode").asString
        val main = mainAs("zhangsan")
        scanLogin(main, "qcc://qrcodeLogin?data=$qrcode")
        dialogWith("您确定登录吗?").window!!.decorView.clickText("取消")
        waitUntil("cancelled") { ShadowToast.getTextOfLatestToast() == "已取消登录" }
        // Cancelling moves the code to state 3.
        assertEquals(3, pcState(qrcode).get("state").asInt)

        scanLogin(main, "qcc://qrcodeLogin?data=$qrcode")
        // A second scan of the same code gets the server's message back as a toast.
        waitUntil("a used code") { ShadowToast.getTextOfLatestToast() == "二维码已被扫描，请刷新后重试" }
        scanLogin(main, "qcc://qrcodeLogin?data=0000")
        waitUntil("an unknown code") { ShadowToast.getTextOfLatestToast() == "二维码不存在" }
        // Neither failed scan may leave a confirm dialog showing.
        assertFalse("no question asked", ShadowDialog.getShownDialogs().any { it.isShowing && "您确定登录吗?" in it.window!!.decorView.texts() })
    }
}
