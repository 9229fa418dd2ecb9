/*
 * Robolectric tests that drive the app's group screens against a test server, while Peer objects
 * call the same server as other users and collect the frames pushed to them. Each test signs in
 * with mainAs, starts screens, and polls with waitUntil until the screen or the server's recorded
 * calls reach the expected state, then checks the result on screen and through a peer's own calls.
 * Tests that need pushes to reach the app create a SocketService into socket, and stopSocket
 * destroys it after the test. The private helpers fill dialogs, answer pickers and galleries, and
 * read QR codes, so the tests only state the user's steps.
 */
package cn.alvidor.qingcanyin

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Base64
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.alvidor.qingcanyin.ui.activity.ChatSingleActivity
import cn.alvidor.qingcanyin.ui.activity.GroupCreateActivity
import cn.alvidor.qingcanyin.ui.activity.GroupDetailsActivity
import cn.alvidor.qingcanyin.ui.activity.GroupListActivity
import cn.alvidor.qingcanyin.ui.activity.GroupMemberListActivity
import cn.alvidor.qingcanyin.ui.activity.QrcodeActivity
import cn.alvidor.qingcanyin.ui.activity.UserApplyActivity
import cn.alvidor.qingcanyin.ui.activity.UserSelectionActivity
import cn.alvidor.qingcanyin.ui.service.SocketService
import cn.alvidor.qingcanyin.utils.DataUtils
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import kotlin.random.Random

/** Groups: the list, creating one, details, options, administration, members, leaving, QR codes. */
class GroupTest : AppTest() {

    /**
     * Set only by the tests that wait for server pushes to reach the app; it stays null in the
     * others.
     */
    private var socket: ServiceController<SocketService>? = null

    @After
    fun stopSocket() {
        // The ?. call skips tests that never created the service, so the @After runs for every
        // test.
        socket?.destroy()
    }

    /**
     * 200001 is the lunch group 午餐群 the tests start with; the next group a test creates gets
     * 200002, as the tests below check.
     */
    private fun details(code: Int = 200001) = start(Intent(app, GroupDetailsActivity::class.java).putExtra("groupCode", code))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Polls instead of checking once, because the toast is shown only after the screen's request
     * returns.
     */
    private fun toasted(text: String) = waitUntil("the toast $text") { ShadowToast.showedToast(text) }

    /**
     * Returns the activity itself through apply, so a test can write details().loaded() and keep
     * the screen once the name has arrived.
     */
    private fun Activity.loaded(name: String = "午餐群") = apply { waitUntil("the group") { text(R.id.tv_groupName) == name } }

    /**
     * Starts the layout's pull-to-refresh as if the user pulled, making the screen ask the server
     * again.
     */
    private fun Activity.refresh(id: Int) = findViewById<SmartRefreshLayout>(id).autoRefresh()

    private fun Peer.data(method: String, vararg params: Pair<String, Any>) = call(method, *params).get("data")

    /** Answers an invitation or application as its receiver, on the other device. */
    private fun Peer.answerApply(status: Int): JsonObject {
        // The last entry of the list is taken as the newest; last() throws on an empty list, so
        // the test fails if nothing reached this user.
        val apply = data("message.Friend.getFriendApplyList").asJsonArray.last().asJsonObject
        // A code of "1" is success here; the tests pass status 2 to accept, after which the
        // applicant or invitee is a member.
        assertEquals("1", call("message.Friend.setApplyFriden", "id" to apply["id"].asInt, "status" to status)["code"].asString)
        return apply
    }

    /** Picks the users of the conversation list in the picker the screen started, and returns them to it. */
    private fun Activity.pick(vararg names: String) {
        // The screen must have started the picker just before; assertStarted fails the test when
        // it started anything else.
        val intent = nextStarted()
        assertStarted(UserSelectionActivity::class.java, intent)
        val picker = start(intent!!)
        val users = picker.findViewById<RecyclerView>(R.id.rv_chat)
        // Waiting for every name first keeps indexOf below from returning -1 for a row that hasn't
        // loaded yet.
        waitUntil("the users") { users.adapter!!.itemCount > 0 && users.texts(R.id.tv_name).containsAll(names.toList()) }
        names.forEach { users.row(users.texts(R.id.tv_name).indexOf(it)).performClick() }
        // Menu item 1 confirms the selection, which sets the picker's result code and intent.
        shadowOf(picker).clickMenuItem(1)
        // Hands the picker's result back as onActivityResult of the screen that started it, with
        // the same intent so the request code matches.
        shadowOf(this).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * Depth-first search for the first EditText under view, so a dialog's input can be filled
     * without knowing its layout; null when there is none.
     */
    private fun firstEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstEdit(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    private fun qrText(screen: Activity): String {
        val image = screen.findViewById<ImageView>(R.id.iv_qrcode)
        // The code image is made after the screen opens, so the test waits until a bitmap is set.
        waitUntil("the code") { image.drawable is BitmapDrawable }
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        // One int per pixel; getPixels below uses the width as the row stride, so the rows are
        // packed one after another.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // ZXing throws when it finds no code in the pixels, which fails the test.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    fun myGroupsListRefreshesAndOpensAGroup() {
        mainAs("zhangsan")
        val list = start(Intent(app, GroupListActivity::class.java))
        val rows = list.findViewById<RecyclerView>(R.id.rv_address_group)
        // lisi creates a second group with zhangsan in it after the list has already loaded, so it
        // gets code 200002.
        Peer(server, "lisi", "123456").call("message.Group.creatGroup", "create_openid" to "openid_lisi", "icon" to "",
                "groupname" to "晚餐群", "openids" to "openid_zhangsan")
        // Without this refresh the list would keep showing only the group it loaded first.
        list.findViewById<SmartRefreshLayout>(R.id.srl_group).autoRefresh()
        waitUntil("both groups") { rows.adapter!!.itemCount == 2 && rows.texts(R.id.tv_name) == listOf("午餐群", "晚餐群") }
        // The rows are in code order, so row 1 is 晚餐群 and must open details for 200002.
        rows.row(1).performClick()
        val opened = nextStarted()
        assertStarted(GroupDetailsActivity::class.java, opened)
        assertEquals(200002, opened!!.getIntExtra("groupCode", 0))
    }

    @Test
    fun createGroupWithPickedMembersThenItsChatOpens() {
        val lisi = Peer(server, "lisi", "123456").connect()
        // This message puts lisi in zhangsan's conversation list, which is where the picker takes
        // its users from.
        lisi.sendTo("openid_zhangsan", "建个群吧")
        val main = mainAs("zhangsan")
        socket = Robolectric.buildService(SocketService::class.java).create()
        // Only after the service is online for zhangsan can the pushes later in this test reach
        // the app.
        waitUntil("the socket is bound") { server.online("openid_zhangsan") == 1 }
        val create = start(Intent(app, GroupCreateActivity::class.java))
        // Menu item 1 submits; with no name, and then with no members, the screen refuses with a
        // toast and stays open.
        shadowOf(create).clickMenuItem(1)
        toasted("群名不能为空")
        create.type(R.id.et_name, "周末群")
        shadowOf(create).clickMenuItem(1)
        toasted("请邀请群成员")

        create.click(R.id.tv_user_add)
        create.pick("李四")
        waitUntil("the member") { create.findViewById<RecyclerView>(R.id.rv_users).texts(R.id.tv_name) == listOf("李四") }
        shadowOf(create).clickMenuItem(1)
        // The screen closes only after the group is created.
        waitUntil("created") { create.isFinishing }
        waitUntil("the member is told") { lisi.frames.any { it.contains("refreshGroupList") } }

        val groups = start(Intent(app, GroupListActivity::class.java)).findViewById<RecyclerView>(R.id.rv_address_group)
        waitUntil("the pushed list") { groups.adapter!!.itemCount == 2 && groups.texts(R.id.tv_name).contains("周末群") }
        val conversations = main.findViewById<RecyclerView>(R.id.rv_chat)
        waitUntil("the group's conversation") { conversations.texts(R.id.tv_name).contains("周末群") }
        val row = conversations.texts(R.id.tv_name).indexOf("周末群")
        // The new group's conversation opens with the system line about its creator.
        assertEquals("张三创建了群聊", conversations.row(row).findViewById<TextView>(R.id.tv_message).text.toString())
        conversations.row(row).performClick()
        val chat = nextStarted()
        assertStarted(ChatSingleActivity::class.java, chat)
        assertEquals(200002, chat!!.getIntExtra("groupCode", 0))
    }

    @Test
    fun nonMemberAppliesUnderTheJoinRuleThenOpensTheChat() {
        val zhangsan = Peer(server, "zhangsan", "123456")
        mainAs("wangwu")
        val group = details().loaded()
        assertEquals("申请加入", group.text(R.id.btn_send_message))
        assertEquals(View.GONE, group.findViewById<View>(R.id.rl_groupManager).visibility)
        // Applies twice; each click must send one more applyGroup call (1, then 2), so a repeated
        // application is sent again rather than blocked on the screen.
        repeat(2) {
            group.click(R.id.btn_send_message)
            val dialog = ShadowDialog.getLatestDialog()
            firstEdit(dialog.window!!.decorView)!!.setText("我是王五")
            dialog.window!!.decorView.clickText("确定")
            waitUntil("applied") { server.calls().count { it == "message.Group.applyGroup" } == it + 1 }
        }
        toasted("已申请，请等待群主审核")

        val apply = zhangsan.answerApply(2)
        // The record the owner answers is the application just sent: its type, applicant and
        // remark.
        assertEquals(listOf(5, "openid_wangwu", "我是王五"), listOf(apply["type"].asInt, apply["applyopenid"].asString, apply["remarks"].asString))
        group.refresh(R.id.refreshLayout_groupDetails)
        // The button text changes only after the refresh reloads the details with wangwu as a
        // member.
        waitUntil("a member now") { group.text(R.id.btn_send_message) == "发送消息" }
        group.click(R.id.btn_send_message)
        val chat = nextStarted()
        assertStarted(ChatSingleActivity::class.java, chat)
        assertEquals(200001, chat!!.getIntExtra("groupCode", 0))
    }

    @Test
    fun joinRulesHideApplyingOrLetApplicantsInAtOnce() {
        val zhangsan = Peer(server, "zhangsan", "123456")
        // groupplustype 1 is the setting the owner test below stores when choosing 仅可邀请加入; with it
        // a non-member gets no button at all.
        zhangsan.call("message.Group.setGroupInfo", "groupcode" to 200001, "groupplustype" to 1)
        mainAs("wangwu")
        val group = details().loaded()
        assertEquals(View.GONE, group.findViewById<View>(R.id.btn_send_message).visibility)

        // With groupplustype 2 applying is offered again, and groupautotype 2 matches the owner
        // test's 直接加入, so no approval is needed.
        zhangsan.call("message.Group.setGroupInfo", "groupcode" to 200001, "groupplustype" to 2, "groupautotype" to 2)
        group.refresh(R.id.refreshLayout_groupDetails)
        waitUntil("applying is offered") { group.findViewById<View>(R.id.btn_send_message).visibility == View.VISIBLE }
        group.click(R.id.btn_send_message)
        // Confirms with the remark left empty.
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("确定")
        waitUntil("applied") { "message.Group.applyGroup" in server.calls() }
        group.refresh(R.id.refreshLayout_groupDetails)
        // Three members: zhangsan, lisi and now wangwu, without the owner answering.
        waitUntil("joined at once") { group.text(R.id.btn_send_message) == "发送消息" && group.text(R.id.tv_groupMemberCount) == "3" }
    }

    @Test
    fun ownerApprovesAnApplicationInNewFriends() {
        // The application is sent straight to the server before zhangsan's app starts, so it must
        // appear in the new-friends list on loading.
        Peer(server, "wangwu", "123456").call("message.Group.applyGroup", "groupcode" to 200001, "remarks" to "想一起吃")
        mainAs("zhangsan")
        val applies = start(Intent(app, UserApplyActivity::class.java)).findViewById<RecyclerView>(R.id.rv_apply)
        waitUntil("the application") { applies.adapter!!.itemCount == 1 && applies.texts(R.id.tv_message) == listOf("申请加入群 午餐群：想一起吃") }
        applies.row(0).findViewById<View>(R.id.btn_agree).performClick()
        waitUntil("approved") { applies.row(0).findViewById<TextView>(R.id.tv_state).text.toString() == "已同意" }
        val group = details().loaded()
        group.refresh(R.id.refreshLayout_groupDetails)
        waitUntil("the new member") { group.text(R.id.tv_groupMemberCount) == "3" }
    }

    @Test
    fun memberPinsMutesAndSetsTheGroupCardButCannotAdminister() {
        val zhangsan = Peer(server, "zhangsan", "123456")
        val lisi = Peer(server, "lisi", "123456")
        mainAs("lisi")
        val group = details().loaded()
        assertEquals(View.GONE, group.findViewById<View>(R.id.rl_groupManager).visibility)
        group.click(R.id.rl_group)
        // For a member, clicking the name row must open no editor; the editor's et_content only
        // exists while one is open.
        assertEquals("no editor for a member", null, group.findViewById<View>(R.id.et_content))

        group.click(R.id.tv_groupIsTopTitle)
        menuChoose("置顶")
        waitUntil("pinned") { group.text(R.id.tv_groupIsTop) == "置顶" }
        group.click(R.id.tv_groupMsgModelTitle)
        menuChoose("新消息不提醒")
        waitUntil("muted") { group.text(R.id.tv_groupMsgModel) == "新消息不提醒" }
        group.click(R.id.tv_groupCardTitle)
        group.edit("小李")
        waitUntil("the card") { group.text(R.id.tv_groupCard) == "小李" }

        val members = zhangsan.data("message.Group.getGroupMembersList", "groupcode" to 200001).asJsonArray
        // The group card is stored on the server as lisi's groupnickname in the member list.
        assertEquals("小李", members.first { it.asJsonObject["openid"].asString == "openid_lisi" }.asJsonObject["groupnickname"].asString)
        // The server itself refuses a member's change to the group's data, not only the hidden
        // controls.
        assertEquals("只有群主可以修改群资料", lisi.call("message.Group.setGroupInfo",
                "groupcode" to 200001, "groupname" to "李四的群")["msg"].asString)

        socket = Robolectric.buildService(SocketService::class.java).create()
        waitUntil("the socket is bound") { server.online("openid_lisi") == 1 }
        zhangsan.call("message.Group.setGroupInfo", "groupcode" to 200001, "groupname" to "午饭群")
        // The owner's rename reaches lisi's app only through the socket, and is seen in the app's
        // local group data.
        waitUntil("the owner's change reaches the member's app") { DataUtils.getGroupInfo(200001)?.groupName == "午饭群" }
    }

    @Test
    fun ownerRenamesDescribesAndSetsTheRules() {
        val lisi = Peer(server, "lisi", "123456").connect()
        mainAs("zhangsan")
        val group = details().loaded()
        assertEquals(View.VISIBLE, group.findViewById<View>(R.id.rl_groupManager).visibility)
        group.click(R.id.rl_group)
        group.edit("午饭群")
        group.loaded("午饭群")
        group.click(R.id.ll_group)
        group.edit("十一点半楼下见")
        waitUntil("the description") { group.text(R.id.tv_groupDescription) == "十一点半楼下见" }
        group.click(R.id.tv_groupPlusTypeTitle)
        menuChoose("仅可邀请加入")
        // The menu item reads 仅可邀请加入, but the details row shows the shorter 邀请加入.
        waitUntil("invitation only") { group.text(R.id.tv_groupPlusType) == "邀请加入" }
        group.click(R.id.tv_groupInviteTypeTitle)
        menuChoose("仅群主")
        waitUntil("the owner invites") { group.text(R.id.tv_groupInviteType) == "仅群主" }
        group.click(R.id.tv_groupAutoTypeTitle)
        menuChoose("直接加入")
        waitUntil("no approval") { group.text(R.id.tv_groupAutoType) == "直接加入" }

        // A separate controller so the test can recreate the activity as a configuration change
        // would.
        val turned = Robolectric.buildActivity(GroupDetailsActivity::class.java,
                Intent(app, GroupDetailsActivity::class.java).putExtra("groupCode", 200001)).setup()
        turned.get().loaded("午饭群").click(R.id.rl_group)
        waitUntil("the editor") { turned.get().findViewById<View>(R.id.et_content) != null }
        turned.recreate() // the device turns: the editor can't come back without its task, so it closes
        waitUntil("the editor closed") { turned.get().findViewById<View>(R.id.et_content) == null }
        turned.get().loaded("午饭群")

        // Exactly five pushes: one each for the name, description, join rule, invite rule and
        // approval rule.
        waitUntil("members are told") { lisi.frames.count { it.contains("refreshGroupList") } == 5 }
        val seen = lisi.data("message.Group.getInfoToGroupCode", "groupcode" to 200001).asJsonObject
        // The server keeps 1 for invitation-only, 1 for owner-only invites and 2 for joining
        // without approval.
        assertEquals(listOf("午饭群", "十一点半楼下见", 1, 1, 2), listOf(seen["groupname"].asString, seen["groupdesc"].asString,
                seen["groupplustype"].asInt, seen["groupinvitetype"].asInt, seen["groupautotype"].asInt))
    }

    @Test
    fun ownerListsRemovesAndInvitesMembers() {
        val lisi = Peer(server, "lisi", "123456").connect()
        lisi.sendTo("openid_zhangsan", "在")
        // Starts as a new process, so the member list has nothing cached and must refuse to open.
        newProcess()
        mainAs("zhangsan")
        val early = start(Intent(app, GroupMemberListActivity::class.java).putExtra("groupCode", 200001))
        toasted("请刷新详情后重试！")
        assertTrue(early.isFinishing)

        val group = details().loaded()
        // Opening the details loads the members; the grid may hold more items after them, so only
        // the first two are checked.
        waitUntil("the members") { group.findViewById<RecyclerView>(R.id.rv_groupMembers).texts(R.id.tv_name).take(2) == listOf("张三", "李四") }
        val again = details() // shown from the cache, with the invite entry last
        val grid = again.findViewById<RecyclerView>(R.id.rv_groupMembers)
        // Two members plus the invite entry, which is always the last item.
        waitUntil("the invite entry") { grid.adapter!!.itemCount == 3 }
        grid.row(2).performClick()
        again.pick("李四")
        // Inviting someone already in the group stops before any invitation is sent.
        toasted("所选用户已在群中")
        assertFalse(ShadowToast.showedToast("成功发送邀请!"))
        group.click(R.id.tv_groupMember)
        val opened = nextStarted()
        assertStarted(GroupMemberListActivity::class.java, opened)
        val members = start(opened!!)
        val rows = members.findViewById<RecyclerView>(R.id.rv_list_group)
        waitUntil("the list") { rows.texts(R.id.tv_name) == listOf("张三", "李四") }

        // A long click on a member row offers the owner removal, and it is the first popup entry.
        rows.row(1).performLongClick()
        assertEquals("移除成员", popupTitles()[0])
        popupChoose("移除成员")
        waitUntil("removed") { rows.texts(R.id.tv_name) == listOf("张三") }
        waitUntil("the removed member is told") { lisi.frames.any { it.contains("refreshGroupList") } }

        val menu = members.findViewById<Toolbar>(R.id.toolbar).menu
        // The toolbar gets its single 添加 entry once the screen has loaded, so the test waits for
        // it.
        waitUntil("the add entry") { menu.size() == 1 && menu.getItem(0).title == "添加" }
        menu.performIdentifierAction(menu.getItem(0).itemId, 0)
        members.pick("李四")
        toasted("邀请已发送")
        waitUntil("the invitee is told") { lisi.frames.any { it.contains("refreshApplyList") } }
        // lisi accepts, which puts the removed member back in the group.
        assertEquals(4, lisi.answerApply(2)["type"].asInt)
        // lisi belongs to one group only, 200001 again.
        assertEquals(200001, lisi.data("message.Group.getGroupList").asJsonArray.single().asJsonObject["groupcode"].asInt)
    }

    @Test
    fun memberLeavesAndOwnerDissolves() {
        val lisi = Peer(server, "lisi", "123456").connect()
        // lisi owns 晚餐群 with zhangsan as a member, while zhangsan owns 午餐群.
        lisi.call("message.Group.creatGroup", "create_openid" to "openid_lisi", "icon" to "", "groupname" to "晚餐群", "openids" to "openid_zhangsan")
        mainAs("zhangsan")
        val dinner = details(200002).loaded("晚餐群")
        // Menu item 0 opens the options; a member is offered leaving and the owner dissolving.
        shadowOf(dinner).clickMenuItem(0)
        menuChoose("退出群组")
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("确定")
        waitUntil("left") { dinner.isFinishing }
        waitUntil("the group is told") { lisi.frames.any { it.contains("张三退出了群聊") } }

        val lunch = details().loaded()
        shadowOf(lunch).clickMenuItem(0)
        menuChoose("解散群组")
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("确定")
        waitUntil("dissolved") { lunch.isFinishing }
        // After the dissolve, lisi has only the group lisi owns.
        assertEquals(listOf("晚餐群"), lisi.data("message.Group.getGroupList").asJsonArray.map { it.asJsonObject["groupname"].asString })
    }

    @Test
    fun qrCodesCarryTheGroupAndTheUser() {
        mainAs("zhangsan")
        val group = details().loaded()
        group.click(R.id.iv_qrcode)
        val opened = nextStarted()
        assertStarted(QrcodeActivity::class.java, opened)
        val code = start(opened!!)
        assertEquals("午餐群", code.text(R.id.tv_name))
        // The group code holds the group code as Base64 text behind the addGroup link.
        assertEquals("qcc://addGroup?data=" + Base64.encodeToString("200001".toByteArray(), Base64.NO_WRAP), qrText(code))

        // Started with no group code, the screen shows the signed-in user's own card.
        val card = start(Intent(app, QrcodeActivity::class.java))
        assertEquals("张三", card.text(R.id.tv_name))
        assertEquals("qcc://addFriend?data=" + Base64.encodeToString("openid_zhangsan".toByteArray(), Base64.NO_WRAP), qrText(card))
    }

    /** Kept last: the icons go through the file upload (public.file.uploadFile). */
    @Test
    fun groupIconsGoThroughTheUpload() {
        val lisi = Peer(server, "lisi", "123456")
        lisi.sendTo("openid_zhangsan", "换个头像")
        mainAs("zhangsan")
        val create = start(Intent(app, GroupCreateActivity::class.java))
        create.type(R.id.et_name, "头像群")
        create.click(R.id.tv_user_add)
        create.pick("李四")
        create.click(R.id.iv_icon)
        // Random with a fixed seed gives the same bytes again, so the assertion regenerates them
        // instead of keeping a copy.
        create.choosePicture("icon.png", Random(1).nextBytes(3000))
        shadowOf(create).clickMenuItem(1)
        waitUntil("created") { create.isFinishing }
        // The server stores the uploaded icon's URL; fetching it must return exactly the chosen
        // picture.
        assertArrayEquals(Random(1).nextBytes(3000), fetch(lisi.data("message.Group.getInfoToGroupCode", "groupcode" to 200002).asJsonObject["groupicon"].asString))

        val group = details(200002).loaded("头像群")
        group.click(R.id.iv_icon)
        // The icon opens a sheet whose list is found by searching the dialog's view tree.
        val sheet = firstList(ShadowDialog.getLatestDialog().window!!.decorView)!!
        sheet.performItemClick(sheet.adapter.getView(1, null, sheet), 1, 0)  // 编辑
        group.choosePicture("icon2.png", Random(2).nextBytes(2000))
        // Changing the icon of an existing group ends in a setGroupInfo call once the upload is
        // done.
        waitUntil("the new icon") { "message.Group.setGroupInfo" in server.calls() }
        assertArrayEquals(Random(2).nextBytes(2000), fetch(lisi.data("message.Group.getInfoToGroupCode", "groupcode" to 200002).asJsonObject["groupicon"].asString))
    }

    /** Answers the gallery the screen opened with a picture file of the device. */
    private fun Activity.choosePicture(name: String, content: ByteArray) {
        // The screen must have opened the gallery for a result just before; the same intent is
        // needed to answer it.
        val gallery = shadowOf(this).nextStartedActivityForResult
        // The picture is written into the app's external files folder, creating the folder first,
        // so the screen can read it by path.
        val file = File(app.getExternalFilesDir(null), name).apply { parentFile.mkdirs(); writeBytes(content) }
        shadowOf(this).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(listOf(LocalMedia(file.path, "image/png"))))
    }

    /**
     * Reads the whole resource at url into memory, here the uploaded icon.
     */
    private fun fetch(url: String) = URL(url).readBytes()

    /**
     * Same depth-first search as firstEdit, for the first ListView in a dialog.
     */
    private fun firstList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstList(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
