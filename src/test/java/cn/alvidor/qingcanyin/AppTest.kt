package cn.alvidor.qingcanyin

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.ui.activity.ChatSingleActivity
import cn.alvidor.qingcanyin.ui.activity.LoginActivity
import cn.alvidor.qingcanyin.utils.DataUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer
import java.lang.reflect.Modifier

/**
 * Runs the app as Android would, under Robolectric, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /**
         * This is lateinit var because a test may replace the shared server with a new one.
         */
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start(StubServer.DEFAULT_PORT)
        }
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshState() {
        // Server data is reset before the app state, so the logout below runs against a fresh
        // server.
        server.reset()
        newProcess() // the device's files are new for each test
        // A new process starts with no session in memory; the app's own logout clears it.
        DataUtils.logout(start(Intent(app, LoginActivity::class.java)))
        shadowOf(app).clearNextStartedActivities()
    }

    /** Forgets what the app holds in memory (the session, its caches, the open database), as a new process would. */
    fun newProcess() {
        // Only static non-final fields are reset. A primitive one would make set(null) throw, and
        // a Map field must accept a LinkedHashMap.
        DataUtils::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }.forEach {
            it.isAccessible = true
            it.set(null, when {
                SparseArray::class.java.isAssignableFrom(it.type) -> SparseArray<Any>()
                Map::class.java.isAssignableFrom(it.type) -> mutableMapOf<Any, Any>()
                else -> null
            })
        }
        // The loop above covers only DataUtils. UserDB keeps its handle in its own static db
        // field.
        UserDB::class.java.getDeclaredField("db").apply { isAccessible = true }.set(null, null)
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /**
     * The intent must name its component, or !! throws. setup() takes the activity through create,
     * start and resume.
     */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Lets the main thread and the network run until the condition holds. */
    fun waitUntil(what: String, seconds: Int = 10, condition: () -> Boolean) {
        // seconds is an Int in milliseconds, e.g. 10 gives 10_000.
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Work posted to the main looper only runs when the test idles it. Callbacks from
            // network threads wait there.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The short sleep gives network threads time between checks.
            Thread.sleep(20)
        }
        // A timeout fails the test like an assertion, naming what was awaited.
        throw AssertionError("timed out waiting for $what")
    }

    /** The next activity the app starts, waiting for it; null if none in 2 s. */
    fun nextStarted(seconds: Int = 10): Intent? {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so each call yields a different
            // start.
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    fun assertStarted(expected: Class<*>, intent: Intent?) =
        assertEquals(expected.name, intent?.component?.className)

    /** Logs in on the login screen as the user would; returns the intent of the screen that follows. */
    fun login(account: String, password: String): Intent? {
        val login = start(Intent(app, LoginActivity::class.java))
        login.type(R.id.et_loginId, account)
        login.type(R.id.et_loginPwd, password)
        login.click(R.id.btn_login)
        return nextStarted()
    }

    /** Logs in and opens the main screen. */
    fun mainAs(account: String): Activity {
        assertStarted(cn.alvidor.qingcanyin.ui.activity.MainActivity::class.java, login(account, "123456"))
        return start(Intent(app, cn.alvidor.qingcanyin.ui.activity.MainActivity::class.java))
    }

    /** The row view of a list position, once the list has laid it out. */
    fun RecyclerView.row(position: Int): View {
        var row: View? = null
        // The holder is null until the list has laid out that position.
        waitUntil("row $position") { row = findViewHolderForAdapterPosition(position)?.itemView; row != null }
        return row!!
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The chat screen with a friend, as the conversation list opens it. */
    fun chatWith(openId: String): Activity = start(Intent(app, ChatSingleActivity::class.java).putExtra("openId", openId))

    /** The chat screen of a group. */
    fun groupChat(groupCode: Int): Activity = start(Intent(app, ChatSingleActivity::class.java).putExtra("groupCode", groupCode))

    /** The message list of a chat screen. */
    fun Activity.messages(): RecyclerView = findViewById(R.id.rv_chat_single)

    /** The entries of the popup (menu or list) shown last. */
    fun popupTitles(): List<String> = popupList().let { list -> (0 until list.adapter.count).map { list.adapter.getItem(it).toString() } }

    /** Picks an entry of the popup (menu or list) shown last. */
    fun popupChoose(title: String) {
        val list = popupList()
        // first throws NoSuchElementException when no entry has the title.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        // A fresh item view is created for the click; the id passed is 0.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    }

    /**
     * The popup's content is either the ListView itself or a layout holding android.R.id.list.
     */
    private fun popupList() = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: it.findViewById<ListView>(android.R.id.list) }

    /** Clicks the first view under this one that shows the text. */
    fun View.clickText(text: String): Boolean = when {
        // Depth-first. It stops at the first match and returns performClick's result.
        this is TextView && this.text.toString() == text -> performClick()
        this is ViewGroup -> (0 until childCount).any { getChildAt(it).clickText(text) }
        else -> false
    }

    /** The texts of a view in each row of the list (the names when no id is given); a list that
     *  changes while its rows are read gives a list of the old size, so a waiting caller reads again. */
    fun RecyclerView.texts(id: Int = R.id.tv_name): List<String> {
        val count = adapter!!.itemCount
        waitUntil("the rows") { adapter!!.itemCount != count || (0 until count).all { findViewHolderForAdapterPosition(it) != null } }
        // A row without the id gives the string "null", never a missing entry.
        return (0 until count).map { findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text.toString() }
    }

    /** Picks an entry of the latest list menu dialog (ListMenuDialogBuilder). */
    fun menuChoose(title: String) {
        val menu = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_menu)
        // A numeric title scrolls to that position, and any other title scrolls to the top. Only
        // laid-out children are searched.
        menu.scrollToPosition(title.toIntOrNull() ?: 0)
        waitUntil("the entry $title") { (0 until menu.childCount).any { menu.getChildAt(it).texts().contains(title) } }
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { it.texts().contains(title) }.performClick()
    }

    /** Types into the EditFragment open on the screen and completes it. */
    fun Activity.edit(text: String) {
        waitUntil("the editor") { findViewById<View>(R.id.et_content) != null }
        type(R.id.et_content, text)
        click(R.id.tv_complete)
    }

    /** Runs a query of the app's database off the main thread, as Room requires, and returns its result. */
    fun <T> db(query: () -> T): T {
        var result: T? = null
        // join() makes result visible here. If query throws, the thread dies and null is returned.
        Thread { result = query() }.apply { start(); join() }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** The texts of the views under this one, in order. */
    fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The dialog on screen that shows this text. */
    fun dialogWith(text: String): Dialog {
        var dialog: Dialog? = null
        waitUntil("a dialog with $text") {
            // The latest showing dialog with the text wins over earlier ones.
            dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && text in it.window!!.decorView.texts() }
            dialog != null
        }
        return dialog!!
    }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Runs script in the page of the screen's web view (HostWebView); its value as JSON. */
    fun Activity.js(script: String): String {
        var value: String? = null
        // The callback is posted to the main looper, so waitUntil has to idle it before value is
        // set.
        findViewById<WebView>(R.id.webView).evaluateJavascript(script) { value = it }
        waitUntil("the page") { value != null }
        return value!!
    }
}
