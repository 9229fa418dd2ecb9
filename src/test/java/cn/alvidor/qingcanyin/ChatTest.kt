/*
 * Robolectric tests of the conversation list, the single and group chat screen, and
 * SocketService's live connection, run against the shared StubServer. Tests that need pushes build
 * SocketService by hand and keep its controller in socket, and the @After method destroys it so no
 * connection outlives a test. Server side effects are checked by method name in server.calls().
 * What reached another user is checked in the raw frames that user's Peer collected.
 */
package cn.alvidor.qingcanyin

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.BusinessMenuCommon
import cn.alvidor.qingcanyin.ui.activity.ChatSingleActivity
import cn.alvidor.qingcanyin.ui.activity.WebViewActivity
import cn.alvidor.qingcanyin.ui.service.SocketService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder

/** The conversation list, the chat screen and the live socket. */
class ChatTest : AppTest() {

    /**
     * Stays null in tests that never start the service; stopSocket's ?. then skips destroy.
     */
    private var socket: ServiceController<SocketService>? = null

    @After
    fun stopSocket() {
        socket?.destroy()
    }

    /**
     * Builds a text-message JSON with the text URL-encoded in UTF-8, used as the senddata of a
     * group send.
     */
    private fun text(text: String) = """{"type":"text","data":{"text":"${URLEncoder.encode(text, "UTF-8")}"}}"""

    @Test
    fun conversationListShowsUnreadRowsAndOpensTheChat() {
        Peer(server, "lisi", "123456").sendTo("openid_zhangsan", "中午吃什么")
        val main = mainAs("zhangsan")
        val list = main.findViewById<RecyclerView>(R.id.rv_chat)
        waitUntil("the conversation") { list.adapter!!.itemCount == 1 }
        waitUntil("the friend's name") { list.texts(R.id.tv_name) == listOf("李四") }
        assertEquals(listOf("中午吃什么"), list.texts(R.id.tv_message))

        list.row(0).performClick()
        val chat = nextStarted()
        assertStarted(ChatSingleActivity::class.java, chat)
        assertEquals("openid_lisi", chat!!.getStringExtra("openId"))
        // Opening the chat is expected to mark the conversation read on the server, which shows up
        // as a setFriendMsgRead call.
        waitUntil("marked read") { "message.Message.setFriendMsgRead" in server.calls() }
    }

    @Test
    fun longPressPinsMarksReadAndDeletesAConversation() {
        val lisi = Peer(server, "lisi", "123456")
        lisi.sendTo("openid_zhangsan", "1")
        Peer(server, "wangwu", "123456").call("message.Message.sendToGroup", "groupcode" to 200001, "to_openid" to "",
                "senddata" to text("x")) // not a member: refused, no row
        val main = mainAs("zhangsan")
        val list = main.findViewById<RecyclerView>(R.id.rv_chat)
        // Exactly one row is expected, lisi's message, because wangwu's group post adds none.
        waitUntil("the conversation") { list.adapter!!.itemCount == 1 }

        list.row(0).performLongClick()
        // Each action reopens the long-press menu first, because popupChoose only reads the latest
        // popup.
        popupChoose("置顶")
        waitUntil("pinned") { "message.Message.setTopUserLastMsg" in server.calls() }
        list.row(0).performLongClick()
        popupChoose("已读")
        // The read action is expected to reach the server as setServiceMsgRead, even for this
        // friend conversation.
        waitUntil("read") { "message.Message.setServiceMsgRead" in server.calls() }
        list.row(0).performLongClick()
        popupChoose("删除")
        waitUntil("deleted") { list.adapter!!.itemCount == 0 }
        // The deletion is checked on the server too: the last-message list for zhangsan comes back
        // empty, compared as the string "0".
        assertEquals("0", lisi.call("message.Message.getUserLastMsg", "openid" to "openid_zhangsan")
                .getAsJsonArray("data").size().toString())
    }

    @Test
    fun drawerOfRecentFunctionsOpensAndDeletes() {
        val main = mainAs("zhangsan")
        // Inserts a recent-function entry straight into Room, off the main thread through db().
        // The drawer list is then expected to show it.
        db { UserDB.getUserDB().businessDao().insertCommon(BusinessMenuCommon().apply {
            id = "m1"; name = "点餐"; bname = "轻餐"; link = "http://localhost:8866/menu" }) }
        val common = main.findViewById<RecyclerView>(R.id.rv_common)
        waitUntil("the entry") { common.adapter!!.itemCount == 1 }
        common.row(0).performClick()
        val web = nextStarted()
        assertStarted(WebViewActivity::class.java, web)
        assertEquals("http://localhost:8866/menu", web!!.getStringExtra("url"))
        common.row(0).performLongClick()
        popupChoose("删除")
        waitUntil("the entry is gone") { common.adapter!!.itemCount == 0 }
    }

    @Test
    fun chatShowsHistoryAndSendsTextToAFriendAndAGroup() {
        val lisi = Peer(server, "lisi", "123456").connect()
        lisi.sendTo("openid_zhangsan", "在吗")
        mainAs("zhangsan")
        val chat = start(Intent(app, ChatSingleActivity::class.java).putExtra("openId", "openid_lisi"))
        val list = chat.findViewById<RecyclerView>(R.id.rv_chat_single)
        waitUntil("the history") { list.adapter!!.itemCount == 1 }

        // lisi's own sendTo already counts as one sendToFriend call, so a count of 1 after the
        // empty send means it reached nothing.
        val sends = { server.calls().count { it == "message.Message.sendToFriend" } }
        chat.click(R.id.btn_send)
        // When nothing should happen there is no condition to wait on, so a fixed pause gives a
        // wrong call time to show.
        Thread.sleep(300)
        assertEquals("an empty message sends nothing", 1, sends())
        chat.type(R.id.et_message, "在的")
        // Puts the caret after both characters, so the emoji is inserted after 在的.
        chat.findViewById<android.widget.EditText>(R.id.et_message).setSelection(2)
        chat.click(R.id.btn_emotion)
        chat.findViewById<RecyclerView>(R.id.rv_emotion).row(0).performClick() // the first emoji, U+1F601
        chat.click(R.id.btn_send)
        // The other side sees the combined text URL-encoded, with the emoji after 在的.
        waitUntil("the other side gets it") { lisi.frames.any { it.contains("messageFriend") && it.contains(URLEncoder.encode("在的😁", "UTF-8")) } }
        assertEquals(2, sends())
        // Row 1 is the new message; its send-state icon not being VISIBLE is taken as sent.
        waitUntil("sent state") { list.adapter!!.itemCount == 2 && list.row(1).findViewById<android.view.View>(R.id.iv_sendState).visibility != android.view.View.VISIBLE }

        val group = start(Intent(app, ChatSingleActivity::class.java).putExtra("groupCode", 200001))
        group.type(R.id.et_message, "开饭了")
        group.click(R.id.btn_send)
        waitUntil("the group gets it") { lisi.frames.any { it.contains("messageGroup") } }
    }

    @Test
    fun socketBringsMessagesReadMarksAndRecallsLive() {
        val lisi = Peer(server, "lisi", "123456").connect()
        val conversations = mainAs("zhangsan").findViewById<RecyclerView>(R.id.rv_chat)
        // Only create() is run. The service is seen to connect by itself when the server counts
        // one session for zhangsan.
        socket = Robolectric.buildService(SocketService::class.java).create()
        waitUntil("the socket is bound") { server.online("openid_zhangsan") == 1 }

        lisi.sendTo("openid_zhangsan", "通知一下")
        // The conversation list fills from the push alone, without the main screen being reopened.
        waitUntil("the pushed conversation list") { conversations.adapter!!.itemCount == 1 }
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil("a notification") { notifications.allNotifications.isNotEmpty() }

        val chat = start(Intent(app, ChatSingleActivity::class.java).putExtra("openId", "openid_lisi"))
        val list = chat.findViewById<RecyclerView>(R.id.rv_chat_single)
        waitUntil("the history") { list.adapter!!.itemCount == 1 }
        // Opening the chat sends a read mark, which reaches lisi as a messageFriendState frame.
        waitUntil("the read mark reaches the sender") { lisi.frames.any { it.contains("messageFriendState") } }

        lisi.sendTo("openid_zhangsan", "马上到")
        waitUntil("the live message") { list.adapter!!.itemCount == 2 }
        // Fetches lisi's sent messages with msgid and order left empty and takes the last one,
        // 马上到, to get its id.
        val msgId = lisi.call("message.Message.getFriendSendMsgList", "friend_openid" to "openid_zhangsan", "msgid" to "", "order" to "")
                .getAsJsonArray("data").last().asJsonObject.get("msgId").asInt
        // Setting status 1 on that message is expected to show as a recall tip in row 1 of the
        // open chat.
        lisi.call("message.Message.setFriendMsgStatus", "friend_openid" to "openid_zhangsan", "msgid" to msgId, "status" to 1)
        waitUntil("the recall") { list.row(1).findViewById<TextView>(R.id.tv_tipText)?.text?.contains("撤回") == true }

        server.push("openid_zhangsan", """{"type":"ping"}""")
        // The server's ping must get exactly one pong back from zhangsan.
        waitUntil("the ping answered") { server.pongs("openid_zhangsan") == 1 }
    }

    @Test
    fun aChatBackInFrontGetsItsPushesAgain() {
        val lisi = Peer(server, "lisi", "123456").connect()
        mainAs("zhangsan")
        socket = Robolectric.buildService(SocketService::class.java).create()
        waitUntil("the socket is bound") { server.online("openid_zhangsan") == 1 }
        // The activity controller is kept, not just the activity, so its lifecycle can be stepped
        // by hand below.
        val first = Robolectric.buildActivity(ChatSingleActivity::class.java,
                Intent(app, ChatSingleActivity::class.java).putExtra("openId", "openid_lisi")).setup()
        shadowOf(first.get()).clickMenuItem(1) // 详情
        val details = start(nextStarted()!!)
        // The first chat is paused and stopped once the details screen is up, as happens to a
        // covered screen.
        first.pause().stop()
        val button = details.findViewById<TextView>(R.id.btn_confirm)
        waitUntil("a friend") { button.text.toString() == "发送消息" }
        button.performClick()
        val second = Robolectric.buildActivity(ChatSingleActivity::class.java, nextStarted()).setup()
        // back: the first chat is in front again before the second one is destroyed
        second.pause()
        // The first chat is in front again before the second is destroyed; the second's teardown
        // must not stop the first from receiving pushes.
        first.restart().resume()
        second.stop().destroy()
        lisi.sendTo("openid_zhangsan", "还在吗")
        // The first chat has no history, so a single row is the live message.
        waitUntil("the live message") { first.get().messages().adapter!!.itemCount == 1 }
    }

    @Test
    fun forcedLogoutOffersReconnectAndADropReconnects() {
        val state = mainAs("zhangsan").findViewById<TextView>(R.id.tv_state)
        socket = Robolectric.buildService(SocketService::class.java).create()
        waitUntil("the socket is bound") { server.online("openid_zhangsan") == 1 }
        server.kick("openid_zhangsan")
        var dialog: android.app.Dialog? = null
        // The dialog is captured inside the condition, so the one found showing is the one clicked
        // below.
        waitUntil("the logout dialog") { dialog = ShadowDialog.getLatestDialog(); dialog?.isShowing == true }
        waitUntil("the socket closes") { server.online("openid_zhangsan") == 0 }
        // Clicking the dialog's 重连 entry is expected to register the socket again.
        dialog!!.window!!.decorView.clickText("重连")
        waitUntil("registered again") { server.online("openid_zhangsan") == 1 }

        // drop cuts the connection without a logout; the main screen's tv_state shows (未连接) until
        // the socket registers again.
        server.drop("openid_zhangsan")
        waitUntil("the list shows the socket down") { state.text.toString() == "(未连接)" }
        // Allows 20 seconds, twice the default, for the reconnect; an empty state text means
        // connected.
        waitUntil("reconnected after the drop", 20) { server.online("openid_zhangsan") == 1 && state.text.isEmpty() }
    }
}
