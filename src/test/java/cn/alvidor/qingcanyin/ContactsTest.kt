/*
 * Robolectric tests of the contacts tab and the screens it opens, run as users of the shared
 * StubServer, whose org chart, friends and groups the assertions name. contactsTab logs in,
 * selects tab 1, and, when given a row id, clicks that row and starts the screen it opens. top()
 * returns the newest visible fragment's view, which is how nested org-chart and picker levels are
 * told apart. Server state is checked through Peer.list and Peer.applyTo, and local Room state
 * through db(). Most checks of lists poll texts(), because rows are filled after their count
 * changes.
 */
package cn.alvidor.qingcanyin

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.ui.activity.BlackListActivity
import cn.alvidor.qingcanyin.ui.activity.ChatSingleActivity
import cn.alvidor.qingcanyin.ui.activity.GroupDetailsActivity
import cn.alvidor.qingcanyin.ui.activity.OriginListActivity
import cn.alvidor.qingcanyin.ui.activity.UserApplyActivity
import cn.alvidor.qingcanyin.ui.activity.UserDetailsActivity
import cn.alvidor.qingcanyin.ui.activity.UserDetailsSelfActivity
import cn.alvidor.qingcanyin.ui.activity.UserExternalContactActivity
import cn.alvidor.qingcanyin.ui.activity.UserSearchOnlineActivity
import cn.alvidor.qingcanyin.ui.activity.UserSelectionActivity
import cn.alvidor.qingcanyin.ui.activity.UserSelectionActivity.Selection.isSingle
import cn.alvidor.qingcanyin.ui.widget.WatermarkView
import com.previewlibrary.GPreviewActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The contacts tab and its screens: org chart, friends, applications, blacklist, profiles, search, picker. */
class ContactsTest : AppTest() {

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /** The view of the newest fragment over the main screen's content. */
    private fun Activity.top(): View {
        var view: View? = null
        // Polls until the last visible fragment in the manager's list has a view, and takes that
        // fragment as the newest page.
        waitUntil("the page") { view = (this as FragmentActivity).supportFragmentManager.fragments.lastOrNull { it.isVisible }?.view; view != null }
        return view!!
    }

    /** Opens the contacts tab, then the screen behind one of its rows. */
    private fun contactsTab(account: String, rowId: Int? = null): Activity {
        val main = mainAs(account)
        // Tab 1 is the contacts tab; the !! fails if the tab layout has fewer tabs.
        main.findViewById<TabLayout>(R.id.tl_main).getTabAt(1)!!.select()
        // With a row id, the started intent is launched and that screen returned, and !! fails if
        // the click starts nothing. Without a row id, the main screen is returned.
        return rowId?.let { main.click(it); start(nextStarted()!!) } ?: main
    }

    /** Runs a query off the main thread, as Room wants. */

    private fun Peer.applyTo(openid: String, remarks: String) =
            assertEquals("1", call("message.Friend.applyFriend", "apply_openid" to this.openid, "openid" to openid, "remarks" to remarks)
                    .get("code").asString)

    /**
     * Calls a server method as this peer and returns the elements of the data array as JSON
     * objects.
     */
    private fun Peer.list(method: String) = call(method).getAsJsonArray("data").map { it.asJsonObject }

    @Test
    fun orgChartOpensDepartmentsLevelByLevelAndBackReturns() {
        val main = contactsTab("zhangsan")
        // autoRefresh starts the pull-to-refresh load that fills the business list.
        main.findViewById<SmartRefreshLayout>(R.id.srl_business).autoRefresh()
        val businesses = main.list(R.id.rv_address_book)
        waitUntil("the business") { businesses.adapter!!.itemCount == 1 }
        assertEquals(listOf("轻餐饮示范店"), businesses.texts())

        businesses.row(0).performClick()
        // Clicking the business pushes a fragment, and top() returns its view.
        val business = main.top()
        business.findViewById<SmartRefreshLayout>(R.id.srl_origin).autoRefresh()
        val top = business.findViewById<RecyclerView>(R.id.rv_address_origin)
        waitUntil("the departments") { top.adapter!!.itemCount == 3 }
        assertEquals(listOf("管理部", "厨房", "前厅"), top.texts())
        // The count label reads 共3人 for the business as a whole.
        assertEquals("共3人", business.findViewById<TextView>(R.id.tv_count).text.toString())

        top.row(1).performClick()
        // Views are compared by reference: the wait ends once the newest page is no longer the
        // business page.
        waitUntil("the kitchen") { main.top() != business }
        val kitchen = main.top()
        // A department lists its people and sub-departments together: 王五 and then 面点组.
        assertEquals(listOf("王五", "面点组"), kitchen.findViewById<RecyclerView>(R.id.rv_address_origin).texts())
        assertEquals("共2人", kitchen.findViewById<TextView>(R.id.tv_count).text.toString())
        kitchen.findViewById<RecyclerView>(R.id.rv_address_origin).row(1).performClick()
        waitUntil("the pastry team") { main.top() != kitchen }
        val pastry = main.top().findViewById<RecyclerView>(R.id.rv_address_origin)
        assertEquals(listOf("赵六"), pastry.texts())
        pastry.row(0).performClick()
        val profile = nextStarted()
        assertStarted(UserDetailsActivity::class.java, profile)
        assertEquals("openid_zhaoliu", profile!!.getStringExtra("openId"))

        // The toolbar's navigation button is found as its first ImageButton child and clicked to
        // go back one level.
        main.top().findViewById<Toolbar>(R.id.toolbar).let { bar ->
            (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
        }
        waitUntil("back in the kitchen") { main.top() == kitchen }
        main.onBackPressed()
        waitUntil("back at the business") { main.top() == business }
        main.onBackPressed()
        // Backing out of the business page removes the org-chart list from the view tree, so
        // findViewById gives null.
        waitUntil("back at the tab") { main.findViewById<RecyclerView>(R.id.rv_address_origin) == null }
        // The screen is not finishing after two back presses; only the third, with no page left,
        // finishes it.
        assertEquals(false, main.isFinishing)
        main.onBackPressed()
        assertEquals(true, main.isFinishing)
    }

    @Test
    fun externalContactsListTheFriendsAndOpenTheirProfileOrTheBlacklist() {
        val contacts = contactsTab("zhangsan", R.id.ll_external_contact)
        val list = contacts.list(R.id.rv_external_contact)
        waitUntil("the friend") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("李四"), list.texts())
        list.row(0).performClick()
        val profile = nextStarted()
        assertStarted(UserDetailsActivity::class.java, profile)
        assertEquals("openid_lisi", profile!!.getStringExtra("openId"))

        shadowOf(contacts).clickMenuItem(R.id.menu_black_list)
        assertStarted(BlackListActivity::class.java, nextStarted())
    }

    @Test
    fun newFriendsAreAcceptedRefusedAndDeleted() {
        // wangwu applies with remarks and zhaoliu with empty ones; the list shows the empty case
        // without the colon and text.
        Peer(server, "wangwu", "123456").applyTo("openid_zhangsan", "我是王五")
        val zhaoliu = Peer(server, "zhaoliu", "123456")
        zhaoliu.applyTo("openid_zhangsan", "")
        val apply = contactsTab("zhangsan", R.id.tv_new_friend)
        assertEquals(UserApplyActivity::class.java, apply.javaClass)
        val list = apply.list(R.id.rv_apply)
        waitUntil("both applications with names") { list.adapter!!.itemCount == 2 && list.texts() == listOf("王五", "赵六") }
        assertEquals(listOf("请求添加你为好友：我是王五", "请求添加你为好友"), list.texts(R.id.tv_message))

        // The outcome replaces the buttons, also once the table emits the row again.
        fun outcome(position: Int) = list.row(position).let { row ->
            row.findViewById<TextView>(R.id.tv_state).takeIf { it.visibility == View.VISIBLE && row.findViewById<View>(R.id.btn_agree).visibility == View.GONE }?.text.toString()
        }
        // Accepts row 0, 王五.
        list.row(0).findViewById<Button>(R.id.btn_agree).performClick()
        waitUntil("accepted") { outcome(0) == "已同意" }
        list.row(1).findViewById<Button>(R.id.btn_refuse).performClick()
        // Row 0 is checked again: it must still read 已同意 after row 1 changes.
        waitUntil("refused") { outcome(1) == "已拒绝" && outcome(0) == "已同意" }
        // Server side, wangwu's friend list now holds zhangsan, and zhaoliu's stays empty.
        assertEquals(listOf("openid_zhangsan"), Peer(server, "wangwu", "123456").list("message.Friend.getFriendList").map { it.get("openid").asString })
        assertEquals(0, zhaoliu.list("message.Friend.getFriendList").size)

        // Only the refused application is deleted, leaving one row.
        list.row(1).performLongClick()
        popupChoose("删除")
        waitUntil("the refused one is gone") { list.adapter!!.itemCount == 1 }

        val contacts = start(Intent(app, UserExternalContactActivity::class.java))
        val friends = contacts.list(R.id.rv_external_contact)
        waitUntil("the new friend") { friends.adapter!!.itemCount == 2 }
        // The external contacts screen now lists 王五 after the friend 李四 who was already there.
        assertEquals(listOf("李四", "王五"), friends.texts())
    }

    @Test
    fun profileOfAFriendMessagesCallsShowsTheAvatarAndRemovesTheFriend() {
        mainAs("zhangsan")
        val profile = start(Intent(app, UserDetailsActivity::class.java).putExtra("openId", "openid_lisi"))
        val button = profile.findViewById<Button>(R.id.btn_confirm)
        // The profile counts as loaded when the name is 李四 and the button offers 发送消息, the label
        // for an existing friend (a stranger gets 加好友).
        waitUntil("the profile") { profile.findViewById<TextView>(R.id.tv_name).text.toString() == "李四" && button.text == "发送消息" }
        assertTrue(profile.findViewById<Toolbar>(R.id.toolbar_userDetails).menu.findItem(R.id.menu_userDetails).isVisible)
        assertTrue(profile.findViewById<TextView>(R.id.tv_phone).text.contains("13800000002"))

        button.performClick()
        val chat = nextStarted()
        assertStarted(ChatSingleActivity::class.java, chat)
        assertEquals("openid_lisi", chat!!.getStringExtra("openId"))
        profile.click(R.id.tv_phone)
        // Tapping the phone starts an intent whose data is a tel: URI with the number.
        assertEquals("tel:13800000002", nextStarted()!!.data.toString())
        profile.click(R.id.iv_icon)
        assertStarted(GPreviewActivity::class.java, nextStarted())

        shadowOf(profile).clickMenuItem(R.id.menu_userDelete)
        waitUntil("the screen closes") { profile.isFinishing }
        // Deleting from the menu closes the screen and removes zhangsan from lisi's friend list on
        // the server.
        assertEquals(0, Peer(server, "lisi", "123456").list("message.Friend.getFriendList").size)

        // Opening the details screen with one's own openId forwards to UserDetailsSelfActivity.
        start(Intent(app, UserDetailsActivity::class.java).putExtra("openId", "openid_zhangsan"))
        assertStarted(UserDetailsSelfActivity::class.java, nextStarted())
    }

    @Test
    fun blacklistedFriendIsListedAndRemovedFromTheBlacklist() {
        mainAs("zhangsan")
        val profile = start(Intent(app, UserDetailsActivity::class.java).putExtra("openId", "openid_lisi"))
        waitUntil("the profile") { profile.findViewById<Button>(R.id.btn_confirm).text == "发送消息" }
        shadowOf(profile).clickMenuItem(R.id.menu_userBlack)
        waitUntil("the screen closes") { profile.isFinishing }
        val lisi = Peer(server, "lisi", "123456")
        // Once blacklisted, lisi's new application is refused with this message; remarks is a
        // single space here.
        assertEquals("对方拒绝接收你的好友申请", lisi.call("message.Friend.applyFriend", "apply_openid" to lisi.openid,
                "openid" to "openid_zhangsan", "remarks" to " ").get("msg").asString)

        val blacklist = start(Intent(app, BlackListActivity::class.java))
        val list = blacklist.list(R.id.rv_blacklist)
        waitUntil("the blacklisted friend") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("李四"), list.texts())
        list.row(0).performLongClick()
        popupChoose("移出黑名单")
        waitUntil("removed") { list.adapter!!.itemCount == 0 }
        // applyTo asserts code 1, so this only passes if lisi can apply again after being taken
        // off the blacklist.
        lisi.applyTo("openid_zhangsan", "")
    }

    @Test
    fun friendRequestFromAProfileReachesTheOtherUser() {
        // lisi is connected so the application push can be seen in lisi's frames.
        val lisi = Peer(server, "lisi", "123456").connect()
        val search = contactsTab("wangwu", R.id.tv_add_friend_or_group)
        search.type(R.id.et_search, "13800000002")
        // A phone number together with the 搜索用户 popup entry searches the server and opens the
        // profile found.
        popupChoose("搜索用户")
        val found = nextStarted()
        assertStarted(UserDetailsActivity::class.java, found)
        val profile = start(found!!)
        val button = profile.findViewById<Button>(R.id.btn_confirm)
        waitUntil("the stranger's profile") { profile.findViewById<TextView>(R.id.tv_name).text.toString() == "李四" }
        assertEquals("加好友", button.text)
        // A stranger's profile hides the phone and offers 加好友.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.tv_phone).visibility)

        button.performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // Searches the dialog's views depth first for the first EditText.
        fun View.input(): EditText? = this as? EditText ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { g.getChildAt(it).input() }.firstOrNull() }
        dialog.input()!!.setText("我是王五")
        dialog.clickText("确定")
        waitUntil("the server's answer") { ShadowToast.getTextOfLatestToast() == "好友申请已发送" }
        waitUntil("the push") { lisi.frames.any { it.contains("refreshApplyList") } }
        // single() fails unless exactly one application is stored for lisi.
        val apply = lisi.list("message.Friend.getFriendApplyList").single()
        assertEquals("openid_wangwu", apply.get("applyopenid").asString)
        assertEquals("我是王五", apply.get("remarks").asString)
    }

    @Test
    fun searchFindsLocalContactsAndOrgNodesAndOnlineUsersAndGroups() {
        val search = contactsTab("zhangsan", R.id.tv_add_friend_or_group)
        // Waits for the first sync to store the friends and node 1001's children in Room, 4 rows
        // in all.
        waitUntil("the first sync") { db { UserDB.userDB.userDao().getFriends("%").size + UserDB.userDB.userDao().getOriginList(1001).size } == 4 }
        // A local search for 李 finds one friend.
        search.type(R.id.et_search, "李")
        val users = search.list(R.id.rv_searchUser)
        waitUntil("the friend") { users.adapter!!.itemCount == 1 }
        users.row(0).performClick()
        assertEquals("openid_lisi", nextStarted()!!.getStringExtra("openId"))

        search.type(R.id.et_search, "厨房")
        val origins = search.list(R.id.rv_searchOrigin)
        waitUntil("the department") { origins.adapter!!.itemCount == 1 }
        origins.row(0).performClick()
        // A department found by search opens OriginListActivity, titled with its name.
        val kitchen = start(nextStarted()!!)
        assertEquals(OriginListActivity::class.java, kitchen.javaClass)
        assertEquals("厨房", kitchen.findViewById<TextView>(R.id.tv_title).text.toString())
        val members = kitchen.list(R.id.rv_origin)
        assertEquals(listOf("王五", "面点组"), members.texts())
        members.row(1).performClick()
        val pastry = start(nextStarted()!!)
        assertEquals("面点组", pastry.findViewById<TextView>(R.id.tv_title).text.toString())
        pastry.list(R.id.rv_origin).row(0).performClick()
        assertEquals("openid_zhaoliu", nextStarted()!!.getStringExtra("openId"))

        search.type(R.id.et_search, "200001")
        // A group number goes to the server through the 搜索群组 popup entry and opens that group's
        // details.
        popupChoose("搜索群组")
        val group = nextStarted()
        assertStarted(GroupDetailsActivity::class.java, group)
        assertEquals(200001, group!!.getIntExtra("groupCode", 0))
        search.type(R.id.et_search, "午餐")
        val groups = search.list(R.id.rv_searchGroup)
        waitUntil("the group found before, now cached") { groups.adapter!!.itemCount == 1 }
        groups.row(0).performClick()
        assertEquals(200001, nextStarted()!!.getIntExtra("groupCode", 0))
    }

    @Test
    fun searchRefusesMalformedInputAndShowsTheServersAnswer() {
        val search = contactsTab("zhangsan", R.id.tv_add_friend_or_group)
        // 12345 is refused as a phone number locally, with a toast. As a group number it is sent
        // to the server and answered 群不存在.
        search.type(R.id.et_search, "12345")
        popupChoose("搜索用户")
        assertEquals("请输入电话号码搜索用户信息", ShadowToast.getTextOfLatestToast())
        popupChoose("搜索群组")
        waitUntil("the server's answer") { ShadowToast.getTextOfLatestToast() == "群不存在" }
        search.type(R.id.et_search, "13900000000")
        popupChoose("搜索用户")
        waitUntil("the server's answer") { ShadowToast.getTextOfLatestToast() == "用户不存在" }
        // 群 is not a valid group number, so it is refused locally.
        search.type(R.id.et_search, "群")
        popupChoose("搜索群组")
        assertEquals("请输入正确的群号搜索群组", ShadowToast.getTextOfLatestToast())
        // Only two of the four searches reached the server: the group search for 12345 and the
        // user search for 13900000000.
        assertEquals(2, server.calls().count { it == "message.Friend.findFriend" || it == "message.Group.getInfoToGroupCode" })
    }

    @Test
    fun pickerReturnsTheChosenUsersFromTheOrgChartInMultipleOrSingleChoice() {
        mainAs("zhangsan")
        waitUntil("the first sync") { db { UserDB.userDB.userDao().getOriginList(1001).size } == 3 }
        // zhangsan's own openid is passed in disabledList.
        val intent = Intent(app, UserSelectionActivity::class.java).putExtra("disabledList", "[openid_zhangsan]")
        val picker = start(intent)
        // Menu item 1 confirms the choice; with nothing chosen it only shows the toast 还没有选择.
        shadowOf(picker).clickMenuItem(1)
        assertEquals("还没有选择", ShadowToast.getTextOfLatestToast())

        picker.list(R.id.rv_organization).row(0).performClick()
        val departments = picker.top().findViewById<RecyclerView>(R.id.rv_selection)
        assertEquals(listOf("管理部", "厨房", "前厅"), departments.texts())
        departments.row(1).performClick()
        val kitchen = picker.top().findViewById<RecyclerView>(R.id.rv_selection)
        waitUntil("the names") { kitchen.texts() == listOf("王五", "面点组") }
        // Picks 王五, then opens 面点组 and picks its first member, 赵六.
        kitchen.row(0).performClick()
        kitchen.row(1).performClick()
        picker.top().findViewById<RecyclerView>(R.id.rv_selection).row(0).performClick()
        shadowOf(picker).clickMenuItem(1)
        assertEquals(UserSelectionActivity.CODE, shadowOf(picker).resultCode)
        // The chosen openids come back in the userList extra, in the order the picker gives, not
        // the order they were clicked.
        assertEquals(listOf("openid_zhaoliu", "openid_wangwu"),
                shadowOf(picker).resultIntent.getStringExtra("userList").toList<String>())

        // isSingle is set on the intent through the property imported from
        // UserSelectionActivity.Selection.
        val single = start(Intent(app, UserSelectionActivity::class.java).apply { isSingle = true })
        single.list(R.id.rv_organization).row(0).performClick()
        single.top().findViewById<RecyclerView>(R.id.rv_selection).row(1).performClick()
        // In single mode, 王五 is picked first; two back presses then return to the start, where the
        // external contacts are opened.
        single.top().findViewById<RecyclerView>(R.id.rv_selection).row(0).performClick()
        single.onBackPressed()
        single.onBackPressed()
        single.click(R.id.tv_external)
        val friends = single.top().findViewById<RecyclerView>(R.id.rv_selection)
        waitUntil("the friend") { friends.texts() == listOf("李四") }
        friends.row(0).performClick()
        shadowOf(single).clickMenuItem(1)
        // Only lisi is returned although 王五 was picked first, so single choice keeps the last
        // pick.
        assertEquals(listOf("openid_lisi"), shadowOf(single).resultIntent.getStringExtra("userList").toList<String>())
    }

    @Test
    fun pickerKeepsAPersonTakenOutOfACheckedDepartment() {
        mainAs("zhangsan")
        waitUntil("the first sync") { db { UserDB.userDB.userDao().getOriginList(1001).size } == 3 }
        val picker = start(Intent(app, UserSelectionActivity::class.java))
        picker.list(R.id.rv_organization).row(0).performClick()
        val departments = picker.top()
        // Checking 厨房's box selects the whole department, and clicking the row then opens it.
        departments.findViewById<RecyclerView>(R.id.rv_selection).row(1).findViewById<CheckBox>(R.id.ck_selection).performClick()
        departments.findViewById<RecyclerView>(R.id.rv_selection).row(1).performClick()
        waitUntil("the kitchen") { picker.top() != departments }
        picker.top().findViewById<RecyclerView>(R.id.rv_selection).row(0).performClick() // 王五 out again
        picker.onBackPressed()
        waitUntil("the departments again") { picker.top().findViewById<RecyclerView>(R.id.rv_selection).texts() == listOf("管理部", "厨房", "前厅") }
        shadowOf(picker).clickMenuItem(1)
        // Only 赵六, from the 面点组 sub-department, is left: taking 王五 out of a checked department
        // removes just him.
        assertEquals(listOf("openid_zhaoliu"), shadowOf(picker).resultIntent.getStringExtra("userList").toList<String>())
    }

    @Test
    fun watermarkOfAThinPageIsDrawn() {
        login("13800000001", "123456")
        // A page 400 wide and 5 high, the thin case this test covers.
        val mark = WatermarkView(app).apply { layout(0, 0, 400, 5) }
        // The draw runs on a daemon thread that is joined for at most 5 seconds, so a draw that
        // never ends leaves the thread alive instead of hanging the run.
        val draw = Thread { mark.draw(Canvas(Bitmap.createBitmap(400, 5, Bitmap.Config.ARGB_8888))) }.apply { isDaemon = true; start(); join(5000) }
        assertFalse("drawn, not stuck", draw.isAlive)
    }
}
