/*
 * Robolectric tests of what a message row offers, run end to end against the StubServer that
 * AppTest keeps in its companion. Peer objects, built from an account and a password, act as the
 * other side. Each test logs in with mainAs, opens a chat or service screen by intent, and acts on
 * row views taken from the messages() list. It then checks the UI and also what the peer or the
 * server received. Network-driven state is only checked inside waitUntil, which idles the main
 * looper between polls. popupTitles and popupChoose read only the latest popup window, so each
 * must come after the long press or click that opened that popup.
 */
package cn.alvidor.qingcanyin

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import cn.alvidor.qingcanyin.ui.activity.ChatServiceActivity
import cn.alvidor.qingcanyin.ui.activity.GroupMsgReadDetails
import cn.alvidor.qingcanyin.ui.activity.UserApplyActivity
import cn.alvidor.qingcanyin.ui.activity.UserDetailsActivity
import cn.alvidor.qingcanyin.ui.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.net.URLEncoder

/** What a message row offers: resend, copy, delete, recall, group read details; and service accounts. */
class ActionTest : AppTest() {

    /**
     * Follows the same path as a user, typing into the message box and pressing send; it does not
     * wait for the send to finish.
     */
    private fun Activity.say(text: String) {
        type(R.id.et_message, text)
        click(R.id.btn_send)
    }

    /**
     * Gives null when the row has no view with this id, so a waitUntil condition that compares it
     * stays false instead of throwing.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    @Test
    fun resendsAFailedMessageFromItsRow() {
        mainAs("zhangsan")
        val chat = chatWith("openid_lisi")
        // With the server stopped, this send fails, and the row shows the error icon that is
        // checked below.
        server.stop() // the network is down
        chat.say("到了吗")
        val state = chat.messages().row(0).findViewById<ImageView>(R.id.iv_sendState)
        // The resource id is read through the Robolectric shadow of the drawable, because the
        // ImageView itself does not say which resource it was set from.
        waitUntil("the error mark") { shadowOf(state.drawable).createdFromResId == R.drawable.chat_ic_error }
        assertEquals(View.VISIBLE, state.visibility)

        // The new server goes into the shared companion field, so every helper that reads server
        // uses the restarted one.
        server = StubServer.start(StubServer.DEFAULT_PORT) // back
        // lisi connects only after the restart, and the wait makes sure the server counts one
        // session for lisi before the resend is triggered.
        val lisi = Peer(server, "lisi", "123456").connect()
        waitUntil("lisi online") { server.online(lisi.openid) == 1 }
        // Clicking the error icon is what resends the failed message.
        state.performClick()
        // The received text is compared in its URL-encoded UTF-8 form, which is the form the frame
        // carries it in.
        waitUntil("lisi gets it") { lisi.lastMessage()?.getAsJsonObject("data")?.get("text")?.asString == URLEncoder.encode("到了吗", "UTF-8") }
        // The resend counts as done only when the error icon is gone and the same row shows the 未读
        // read label.
        waitUntil("sent") { state.visibility == View.GONE && chat.messages().row(0).text(R.id.tv_readState) == "未读" }
    }

    @Test
    fun longPressCopiesDeletesAndRecallsWithinThreeMinutes() {
        // lisi sends both messages before zhangsan logs in, so they arrive as history rather than
        // as live pushes.
        val lisi = Peer(server, "lisi", "123456").connect()
        lisi.sendTo("openid_zhangsan", "午饭订好了")
        lisi.sendTo("openid_zhangsan", "在三楼")
        mainAs("zhangsan")
        val chat = chatWith("openid_lisi")
        waitUntil("the history") { chat.messages().adapter!!.itemCount == 2 }
        chat.say("收到")
        waitUntil("sent") { lisi.lastMessage() != null }

        // Takes the text views of rows 0 and 1, lisi's two messages, before anything is deleted.
        val (first, second) = (0..1).map { chat.messages().row(it).findViewById<View>(R.id.tv_text) }
        // performLongClick returns true only when a long-click listener consumed the press.
        assertTrue("the long press is taken, not passed on as a click", first.performLongClick())
        assertEquals("no recall of lisi's message", listOf("删除", "复制"), popupTitles())
        popupChoose("复制")
        // The copy is checked on the first item of the system clipboard and on the latest toast.
        assertEquals("午饭订好了", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        first.performLongClick()
        popupChoose("删除")
        // Deleting the second row at once checks that two pending deletes both take effect,
        // leaving only the sent 收到.
        second.performLongClick() // before the first answer is in
        popupChoose("删除")
        waitUntil("both deleted") { chat.messages().adapter!!.itemCount == 1 }
        assertEquals("收到", chat.messages().row(0).text(R.id.tv_text))

        chat.messages().row(0).findViewById<View>(R.id.tv_text).performLongClick()
        // For zhangsan's own fresh message, the menu adds 撤回 between 删除 and 复制.
        assertEquals(listOf("删除", "撤回", "复制"), popupTitles())
        popupChoose("撤回")
        waitUntil("recalled") { chat.messages().row(0).text(R.id.tv_tipText) == "你撤回了一条消息" }
        // The last frame lisi received is the sent 收到, so its msgId is the id of the recalled
        // message.
        val msgId = lisi.lastMessage()!!.get("msgId").asInt
        // The raw frame text is matched on the messageFriendBack name and the same msgId, without
        // parsing the frame.
        waitUntil("lisi sees the recall") { lisi.frames.any { it.contains("messageFriendBack") && it.contains("\"msgId\":$msgId") } }

        val again = chatWith("openid_lisi")
        // Reopening the chat reloads the history: only the recalled message is left, so the
        // deletions did not happen only on screen.
        waitUntil("the history without the deleted one") { again.messages().adapter!!.itemCount == 1 }
        again.say("三分钟前")
        // This wait assumes msgIds increase, so an id above the recalled one means the new message
        // has arrived.
        waitUntil("sent") { lisi.lastMessage()!!.get("msgId").asInt > msgId }
        // Backdates the new message on the server by 4, so a freshly opened chat treats it as past
        // the recall window.
        server.backdate(lisi.lastMessage()!!.get("msgId").asInt, 4)
        val later = chatWith("openid_lisi")
        waitUntil("the history") { later.messages().adapter!!.itemCount == 2 }
        // Row 1 is the backdated message, which comes after the recalled one in row 0.
        later.messages().row(1).findViewById<View>(R.id.tv_text).performLongClick()
        assertEquals("too late to recall", listOf("删除", "复制"), popupTitles())
    }

    @Test
    fun ownGroupMessageListsWhoHasReadIt() {
        val lisi = Peer(server, "lisi", "123456").connect()
        // lisi creates 采购群 with zhangsan and wangwu as members. The returned groupcode is what the
        // group chat screen is opened with.
        val code = lisi.call("message.Group.creatGroup", "create_openid" to lisi.openid, "groupname" to "采购群",
                "icon" to "", "openids" to "openid_zhangsan,openid_wangwu").getAsJsonObject("data").get("groupcode").asInt
        mainAs("zhangsan")
        val group = groupChat(code)
        // The group starts with one row of history, so the message sent next is row 1.
        waitUntil("the history") { group.messages().adapter!!.itemCount == 1 }
        group.say("明天谁去采购？")
        // Waits for a text-type frame in particular, because other frame types may reach lisi for
        // the group.
        waitUntil("sent") { lisi.lastMessage()?.get("type")?.asString == "text" }
        val row = group.messages().row(1)
        row.findViewById<View>(R.id.tv_text).performLongClick()
        // In a group, the menu for the user's own message offers 撤回 and 复制 but no 删除.
        assertEquals("no delete in groups", listOf("撤回", "复制"), popupTitles())
        assertEquals("未读", row.text(R.id.tv_readState))
        row.findViewById<View>(R.id.tv_readState).performClick()
        // nextStartedActivity is read once, without nextStarted's wait: with no readers, clicking
        // the label starts nothing.
        assertNull("nobody has read it yet", shadowOf(app).nextStartedActivity)

        val msgId = lisi.lastMessage()!!.get("msgId").asInt
        // lisi marks the message read directly through the server call, not through any screen.
        lisi.call("message.Message.setGroupMsgRead", "groupcode" to code, "msgids" to msgId)
        val again = groupChat(code)
        // 1人已读 means one of the two other members, lisi, has read it.
        waitUntil("the read count") { again.messages().adapter!!.itemCount == 2 && again.messages().row(1).text(R.id.tv_readState) == "1人已读" }
        again.messages().row(1).findViewById<View>(R.id.tv_readState).performClick()
        val open = nextStarted()
        assertStarted(GroupMsgReadDetails::class.java, open)
        val details = start(open!!)
        val users = details.findViewById<RecyclerView>(R.id.rv_list)
        // The tab labels carry the counts, one read and one unread, and the read list holds a
        // single user.
        waitUntil("the readers") { details.findViewById<RadioButton>(R.id.radioButton_read).text.toString() == "1人已读" && users.adapter!!.itemCount == 1 }
        assertEquals("1人未读", details.findViewById<RadioButton>(R.id.radioButton_unread).text.toString())
        waitUntil("lisi") { users.row(0).text(R.id.tv_name) == "李四" }
        // Switching to the unread tab swaps the same list to show wangwu instead of lisi.
        details.findViewById<RadioButton>(R.id.radioButton_unread).performClick()
        waitUntil("wangwu") { users.row(0).text(R.id.tv_name) == "王五" }
        users.row(0).performClick()
        // Clicking a user row opens that user's profile, which is identified by the openId extra.
        assertEquals("openid_wangwu", nextStarted()!!.getStringExtra("openId"))

        // Once wangwu marks the message read too, every other member has read it.
        Peer(server, "wangwu", "123456").call("message.Message.setGroupMsgRead", "groupcode" to code, "msgids" to msgId)
        val allRead = groupChat(code)
        waitUntil("all read") { allRead.messages().adapter!!.itemCount == 2 && allRead.messages().row(1).text(R.id.tv_readState) == "全部已读" }
        allRead.messages().row(1).findViewById<View>(R.id.tv_readState).performClick()
        // When all have read it, the label is 全部已读 and clicking it opens nothing.
        assertNull("no details once all have read", shadowOf(app).nextStartedActivity)
    }

    @Test
    fun serviceAccountShowsItsMenusNoticesAndMessages() {
        // zhaoliu's only conversation is the service account. Its row preview puts [名片] before the
        // card message.
        val conversations = mainAs("zhaoliu").findViewById<RecyclerView>(R.id.rv_chat)
        waitUntil("the service row") { conversations.adapter!!.itemCount == 1 && conversations.row(0).text(R.id.tv_name) == "轻餐饮服务" }
        assertEquals("[名片]明天的午餐还没有预订", conversations.row(0).text(R.id.tv_message))
        conversations.row(0).performClick()
        val open = nextStarted()
        assertStarted(ChatServiceActivity::class.java, open)
        val service = start(open!!)
        val top = service.findViewById<RecyclerView>(R.id.rv_serviceMenuTop)
        val notices = service.findViewById<RecyclerView>(R.id.rv_serviceNotice)
        val bottom = service.findViewById<RecyclerView>(R.id.rv_serviceMenuBottom)
        val messages = service.findViewById<RecyclerView>(R.id.rv_chat_service)
        waitUntil("the account") { service.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).title == "轻餐饮服务" }
        // The three messages are a text, an image item and a card, checked below through tv_text,
        // iv_img, tv_content and cardView_card.
        waitUntil("the messages") { messages.adapter!!.itemCount == 3 }
        assertEquals(listOf("今日菜单", "我的订单"), (0..1).map { top.row(it).text(R.id.tv_text) })
        assertEquals(listOf("服务", "关于"), (0..1).map { bottom.row(it).text(R.id.tv_title) })
        assertEquals("欢迎关注轻餐饮服务", messages.row(0).text(R.id.tv_text))
        assertEquals("本周新菜", messages.row(1).text(R.id.tv_text))
        assertEquals("明天的午餐还没有预订", messages.row(2).text(R.id.tv_content))

        // Clicks the view and returns the intent it started; the !! throws when nothing starts
        // within nextStarted's wait.
        val opens = { view: View -> view.performClick(); nextStarted()!! }
        // Top menu entries, notices, image items and cards all open a page with the url extra.
        assertEquals("http://qcy.example/menu/today", opens(top.row(0)).getStringExtra("url"))
        assertEquals("http://qcy.example/notice/1", opens(notices.row(0)).getStringExtra("url"))
        assertEquals("http://qcy.example/news/1", opens(messages.row(1).findViewById(R.id.iv_img)).getStringExtra("url"))
        val card = opens(messages.row(2).findViewById(R.id.cardView_card))
        assertStarted(WebViewActivity::class.java, card)
        assertEquals("http://qcy.example/menu/tomorrow", card.getStringExtra("url"))

        // The popup is reopened before each pick, because popupChoose only looks at the latest
        // popup.
        bottom.row(0).performClick()
        assertEquals(listOf("新的朋友", "使用帮助"), popupTitles())
        popupChoose("新的朋友")
        assertStarted(UserApplyActivity::class.java, nextStarted())
        bottom.row(0).performClick()
        popupChoose("使用帮助")
        assertEquals("http://qcy.example/help", nextStarted()!!.getStringExtra("url"))
        // The second bottom entry, 关于, offers 联系客服, which opens wangwu's profile.
        bottom.row(1).performClick()
        popupChoose("联系客服")
        val user = nextStarted()
        assertStarted(UserDetailsActivity::class.java, user)
        assertEquals("openid_wangwu", user!!.getStringExtra("openId"))
    }
}
