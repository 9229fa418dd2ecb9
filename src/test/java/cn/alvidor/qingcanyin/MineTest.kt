/*
 * Drives the Me tab of the main screen under Robolectric and checks what each action shows,
 * starts, stores or sends to the server. Most tests reach the tab through meTab, which logs in and
 * selects the last tab. profile() goes one step further into the own profile page. Each click is
 * followed at once by nextStarted and its check, because started intents are taken one at a time
 * in order. The socket field carries a service from the logout test to the @After hook. Restart
 * checks call newProcess and then launch, to see what survives in the stores and on the server.
 */
package cn.alvidor.qingcanyin

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.ui.activity.GroupDetailsActivity
import cn.alvidor.qingcanyin.ui.activity.LoginActivity
import cn.alvidor.qingcanyin.ui.activity.LoginOtherActivity
import cn.alvidor.qingcanyin.ui.activity.MainActivity
import cn.alvidor.qingcanyin.ui.activity.QrcodeActivity
import cn.alvidor.qingcanyin.ui.fragment.MainMineFragment
import cn.alvidor.qingcanyin.ui.activity.UserDetailsSelfActivity
import cn.alvidor.qingcanyin.ui.activity.WebViewActivity
import cn.alvidor.qingcanyin.ui.activity.XinyiAboutActivity
import cn.alvidor.qingcanyin.ui.service.SocketService
import cn.alvidor.qingcanyin.utils.DataUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

/** The Me tab: the user, the own profile, password, About, the update check and logging out. */
class MineTest : AppTest() {

    private var socket: ServiceController<SocketService>? = null

    /**
     * Runs after every test. A test that fails before its own destroy therefore does not leave the
     * socket service open while the next test runs.
     */
    @After
    fun stopSocket() {
        socket?.destroy()
    }

    /**
     * The default argument logs in afresh each time it is evaluated. Passing an activity reuses a
     * main screen that is already started, as the restart check does.
     */
    private fun meTab(main: Activity = mainAs("zhangsan")): Activity {
        // Index 4 is the fifth of the five tabs that StartTest counts. getTabAt returns null past
        // the last tab, so the !! turns a missing tab into an immediate failure.
        main.findViewById<TabLayout>(R.id.tl_main).getTabAt(4)!!.select()
        return main
    }

    /** The text of a view of the Me tab when this is the main screen (other tabs have views of the same ids). */
    private fun Activity.text(id: Int) = ((this as? android.support.v4.app.FragmentActivity)?.supportFragmentManager?.fragments
            ?.firstOrNull { it is MainMineFragment }?.view ?: window.decorView).findViewById<TextView>(id).text.toString()

    /**
     * Opens the own profile from the row at the top of the Me tab. It checks that the intent
     * targets UserDetailsSelfActivity, then starts that same intent, so each caller gets a live
     * profile screen.
     */
    private fun profile(): Activity {
        meTab().click(R.id.rl_mine)
        val intent = nextStarted()
        assertStarted(UserDetailsSelfActivity::class.java, intent)
        return start(intent!!)
    }

    @Test
    fun meTabShowsTheUserAndOffersNoUpdateWhenNoneIsNewer() {
        val main = meTab()
        assertEquals("张三", main.text(R.id.tv_name))
        assertEquals("今天也要好好吃饭", main.text(R.id.tv_achievement))
        assertEquals("13800000001", main.text(R.id.tv_phone_num))
        // The update check answers only with a toast, so the test waits for that toast rather than
        // for a view.
        waitUntil("the answer of the update check") { ShadowToast.showedToast("已是最新版本") }
        // No shown dialog may carry the upgrade button text when the server has no newer release.
        assertTrue(ShadowDialog.getShownDialogs().none { "升级" in it.window!!.decorView.texts() })
    }

    @Test
    fun profileEditsShowAndSurviveARestart() {
        val profile = profile()
        assertEquals("100001", profile.text(R.id.tv_code))
        profile.click(R.id.ll_nickname)
        // An empty edit is checked only through its toast. The later edits show that the editor
        // still works after the refusal.
        profile.edit("")
        assertEquals("修改内容不能为空", ShadowToast.getTextOfLatestToast())
        profile.edit("张三丰")
        // Each edited field is awaited on screen rather than read at once, because the change
        // appears only after the save has gone through.
        waitUntil("the nickname") { profile.text(R.id.tv_nickname) == "张三丰" }
        profile.click(R.id.ll_signature)
        profile.edit("多吃蔬菜")
        waitUntil("the signature") { profile.text(R.id.tv_signature) == "多吃蔬菜" }
        profile.click(R.id.ll_sex)
        menuChoose("女")
        waitUntil("the sex") { profile.text(R.id.tv_sex) == "女" }
        profile.click(R.id.ll_age)
        // menuChoose picks the entry by its label, so the age is chosen as the text 30 rather than
        // by position.
        menuChoose("30")
        waitUntil("the age") { profile.text(R.id.tv_age) == "30" }
        profile.click(R.id.iv_qrcode)
        assertStarted(QrcodeActivity::class.java, nextStarted())

        // After a fresh process, the Me tab has to get the new name and signature from what was
        // stored, not from the activity that made the edits.
        newProcess()
        launch()
        val main = meTab(start(nextStarted().also { assertStarted(MainActivity::class.java, it) }!!))
        assertEquals(listOf("张三丰", "多吃蔬菜"), listOf(main.text(R.id.tv_name), main.text(R.id.tv_achievement)))
        val seen = Peer(server, "lisi", "123456").call("message.Friend.getFriendInfo", "friend_openid" to "openid_zhangsan")
                .getAsJsonObject("data")
        // The other user reads the profile from the server. Sex comes back as the string 2 for the
        // 女 choice, while age keeps the chosen 30.
        assertEquals(listOf("张三丰", "多吃蔬菜", "2", "30"), listOf("nickname", "signature", "sex", "age").map { seen[it].asString })
    }

    @Test
    fun newAvatarIsUploadedAndShown() {
        val profile = profile()
        profile.click(R.id.iv_icon)
        // The sheet is the dialog that carries the 编辑 text. Its ListView is found by walking the
        // view tree, and item 1 is the entry that must start the gallery.
        val sheet = firstList(dialogWith("编辑").window!!.decorView)!!
        // performItemClick needs a row view, so the adapter builds the view for position 1, which
        // is passed with position and id 1.
        sheet.performItemClick(sheet.adapter.getView(1, null, sheet), 1, 1)
        val gallery = nextStarted()
        assertStarted(PictureSelectorActivity::class.java, gallery)
        val png = File(app.filesDir, "me.png")
        // A 16×16 RGB image, all black because no pixel is set, is written as PNG into the app's
        // files directory. The gallery result then points at a real file.
        ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png)
        // receiveResult delivers the gallery result to the profile as if the picker had returned,
        // carrying a single LocalMedia for that file.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(listOf(LocalMedia(png.path, "image/png"))))
        // Passes 20 to waitUntil. The stored icon URL starts with the file base URL only once the
        // upload has finished and the profile has been saved.
        waitUntil("the new avatar", 20) { DataUtils.getUserInfo().iconUrl?.startsWith(APIUtils.URL_FILE) == true }
        // Downloading the stored URL must return exactly the bytes that were written, so the
        // upload kept the file unchanged.
        assertArrayEquals(png.readBytes(), URL(DataUtils.getUserInfo().iconUrl).readBytes())
        assertEquals(DataUtils.getUserInfo().iconUrl, Peer(server, "lisi", "123456")
                .call("message.Friend.getFriendInfo", "friend_openid" to "openid_zhangsan").getAsJsonObject("data")["iconurl"].asString)
    }

    /**
     * Depth-first search. A ListView is returned itself; otherwise children are searched in order,
     * and the lazy sequence stops at the first hit. A leaf that is not a list gives null.
     */
    private fun firstList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstList(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun changePasswordOpensTheResetFlow() {
        meTab().click(R.id.tv_change_password)
        val intent = nextStarted()
        assertStarted(LoginOtherActivity::class.java, intent)
        // The title must equal the login_findPwd string. That tells this start apart by its
        // content, not only by its activity class.
        assertEquals(app.getString(R.string.login_findPwd), start(intent!!).text(R.id.tv_title))
    }

    @Test
    fun servicePhoneWebsiteAndAbout() {
        val main = meTab()
        main.click(R.id.ll_service_phone)
        // The phone row starts an intent whose data is a tel: URI with the service number.
        assertEquals("tel:400-000-0000", nextStarted()!!.data.toString())
        main.click(R.id.ll_website_xy)
        val site = nextStarted()
        assertStarted(WebViewActivity::class.java, site)
        assertEquals("http://login.cloudshop.example", site!!.getStringExtra("url"))

        main.click(R.id.tv_about_xy)
        val intent = nextStarted()
        assertStarted(XinyiAboutActivity::class.java, intent)
        val about = start(intent!!)
        // The About page shows the version name as it stands in the build.
        assertEquals("1.1.2", about.text(R.id.tv_versionName))
        about.click(R.id.tv_weibo)
        assertStarted(WebViewActivity::class.java, nextStarted())
        about.click(R.id.tv_agreement)
        assertEquals("http://login.cloudshop.example/register/userprotocol", nextStarted()!!.getStringExtra("url"))
        about.click(R.id.tv_weichat)
        // Tapping the account row copies its name to the clipboard. The first clip item must hold
        // exactly that text, and a toast confirms the copy.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("demo_official_account", clip.getItemAt(0).text)
        assertEquals("复制成功，请打开微信关注", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newerReleaseIsOfferedDownloadedAndHandedToTheInstaller() {
        // Registers a release with version code 10018 and name 1.1.3 on the server. The check that
        // runs when the tab opens then finds it, and the dialog is recognised by its note text.
        server.release(10018, "1.1.3", "修复已知问题")
        meTab()
        dialogWith("修复已知问题").window!!.decorView.clickText("升级")
        // Passes 20 because the installer intent appears only after the package has been
        // downloaded.
        val install = nextStarted(20)
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The data URI's authority must be the app's own authority string, so the package is
        // handed over as a content URI.
        assertEquals(app.getString(R.string.authority), install.data!!.authority)
        // Reading that URI through the content resolver must return the same bytes as the package
        // file the server serves.
        assertArrayEquals(File("stubs/server/data/qingcanyin.apk").readBytes(),
                app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
    }

    @Test
    fun logoutStopsTheSocketClearsTheStoresAndAsksForLoginNextTime() {
        val main = meTab()
        // A group page is opened first so that its details land in the local store. After logout
        // that group must be gone.
        val group = start(Intent(app, GroupDetailsActivity::class.java).putExtra("groupCode", 200001))
        waitUntil("the group seen") { group.findViewById<TextView>(R.id.tv_groupName).text.toString() == "午餐群" }
        // The service is built directly rather than started. It is kept in the field so the @After
        // hook can destroy it if the test stops early.
        socket = Robolectric.buildService(SocketService::class.java).create()
        // The server must count exactly one online connection for the account before logout is
        // tried.
        waitUntil("the socket is bound") { server.online("openid_zhangsan") == 1 }
        // Empties the record of stopped services, so the nextStoppedService read after logout can
        // only be the one that logout caused.
        while (shadowOf(app).nextStoppedService != null) Unit
        main.click(R.id.tv_logout)
        dialogWith("确定退出?").window!!.decorView.clickText("取消")
        // Cancelling the question must leave the session token in place.
        assertNotNull(DataUtils.getUserToken())

        main.click(R.id.tv_logout)
        dialogWith("确定退出?").window!!.decorView.clickText("确定")
        assertStarted(LoginActivity::class.java, nextStarted())
        assertEquals(SocketService::class.java.name, shadowOf(app).nextStoppedService!!.component!!.className)
        socket!!.destroy() // as the system does with a stopped service
        socket = null
        waitUntil("the socket closes") { server.online("openid_zhangsan") == 0 }
        assertNull(DataUtils.getUserToken())
        // Every key in the DATA preferences must be gone, not only the token.
        assertTrue(app.getSharedPreferences("DATA", Context.MODE_PRIVATE).all.isEmpty())
        assertNull("nothing of the account kept for the next one", DataUtils.getGroupInfo(200001))

        newProcess()
        launch()
        // With nothing stored, a fresh start routes to login again.
        assertStarted(LoginActivity::class.java, nextStarted())
    }
}
