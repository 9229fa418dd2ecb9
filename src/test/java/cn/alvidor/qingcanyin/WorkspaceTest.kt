/*
 * Checks the main screen's workspace tab and the function-menu screen for a business or one of its
 * stores. It works against the test server: server.calls() counts the requests made, and Peer
 * makes back-office calls whose results the app receives as pushes over SocketService. Tests that
 * need pushes create that service and wait until the server sees the user online. stopSocket
 * destroys the service after each test. Opening a function from a menu must record it in the
 * recently-used list on the Messages tab.
 */
package cn.alvidor.qingcanyin

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import cn.alvidor.qingcanyin.db.BusinessDao
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.BusinessInfo
import cn.alvidor.qingcanyin.ui.activity.QcyFunctionMenuActivity
import cn.alvidor.qingcanyin.ui.activity.WebViewActivity
import cn.alvidor.qingcanyin.ui.service.SocketService
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import host.HostWebView
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import q.rorbin.badgeview.Badge

/** The workspace tab, its first sync and pushes, and the function menus of a business or a store. */
class WorkspaceTest : AppTest() {

    /**
     * Created only by the tests that need pushes, and destroyed after each test if it was created.
     */
    private var socket: ServiceController<SocketService>? = null

    @After
    fun stopSocket() {
        socket?.destroy()
    }

    /**
     * Counts how many requests with this exact method name the server has received so far.
     */
    private fun count(method: String) = server.calls().count { it == method }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The number on the badge of a row. */
    private fun RecyclerView.badge(position: Int): Int {
        // The row is fetched first so that a holder exists for the position. Otherwise the !!
        // below throws.
        row(position)
        val holder = findViewHolderForAdapterPosition(position)!!
        // The holder's getBadge method is reached by reflection and made accessible, and the
        // number shown on its Badge is read.
        return (holder.javaClass.getDeclaredMethod("getBadge").apply { isAccessible = true }.invoke(holder) as Badge).badgeNumber
    }

    /** The names in the drawer of recently used functions on the Messages tab. */
    private fun Activity.recent(id: Int) = findViewById<RecyclerView>(R.id.rv_common).let { list ->
        (0 until list.adapter!!.itemCount).map { list.row(it).text(id) }
    }

    private fun workspace(): Activity {
        val main = mainAs("zhangsan")
        // The tab at index 2 is the workspace.
        main.findViewById<TabLayout>(R.id.tl_main).getTabAt(2)!!.select()
        return main
    }

    @Test
    fun workspaceListsBusinessesAndStoresAndSyncsFiguresAndMenusOnce() {
        val main = workspace()
        val businesses = main.findViewById<RecyclerView>(R.id.rv_business)
        val stores = main.findViewById<RecyclerView>(R.id.rv_store)
        waitUntil("the business") { businesses.adapter!!.itemCount == 1 }
        assertEquals("轻餐饮示范店", businesses.row(0).text(R.id.tv_name))
        assertEquals("店长", businesses.row(0).text(R.id.tv_role))
        waitUntil("the stores") { stores.adapter!!.itemCount == 2 }
        assertEquals(listOf("人民路店", "解放路店"), stores.texts(R.id.tv_name))
        waitUntil("the first sync") {
            // The first sync is done once the database holds the one business and its daily
            // figures, and both stores' menus have been requested.
            db { UserDB.getUserDB().businessDao().run { getBusinessList().size == 1 && getDailySingle() != null } } && count("bussiness.Bussiness.getBusinessStoreMenu") == 2
        }
        // One business and two stores give one request per business and one per store: 1, 2, 1, 2.
        assertEquals(listOf(1, 2, 1, 2), listOf("getDailyinfo", "getStoreDailyinfo", "getBusinessMenu", "getBusinessStoreMenu")
                .map { count("bussiness.Bussiness.$it") })

        main.findViewById<SmartRefreshLayout>(R.id.srl_business_store).autoRefresh()
        // A second store-list request shows that the pull-to-refresh ran.
        waitUntil("refreshed") { count("bussiness.Bussiness.getBusinessStoreList") == 2 }
        // Gives any late figure requests from the refresh 300 ms to arrive before the count is
        // checked.
        Thread.sleep(300)
        assertEquals("figures and menus only on the first run", 1, count("bussiness.Bussiness.getDailyinfo"))

        businesses.row(0).performClick()
        val menu = nextStarted()
        assertStarted(QcyFunctionMenuActivity::class.java, menu)
        // The business row opens the menu screen with that business's sid, 1001.
        assertEquals(1001, menu!!.getIntExtra("sid", 0))
        stores.row(1).performClick()
        val store = nextStarted()!!
        // The second store row passes both the business sid and its own storeId, 2.
        assertEquals(listOf(1001, 2), listOf(store.getIntExtra("sid", 0), store.getIntExtra("storeId", 0)))
    }

    @Test
    @Config(shadows = [HostWebView::class])
    fun businessMenuShowsFiguresAndGroupsAndRecordsWhatIsOpened() {
        val main = mainAs("zhangsan")
        // The business is stored before the menu opens, because the menu's header shows the stored
        // name and role.
        db { UserDB.getUserDB().businessDao().insertBusiness(listOf(BusinessInfo().apply { sid = 1001; bname = "轻餐饮示范店"; role = listOf("店长") })) }
        val menu = start(Intent(app, QcyFunctionMenuActivity::class.java).putExtra("sid", 1001))
        assertEquals("轻餐饮示范店", menu.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("店长", menu.findViewById<View>(android.R.id.content).text(R.id.tv_role))
        val daily = menu.findViewById<RecyclerView>(R.id.rv_daily)
        waitUntil("the figures") { daily.adapter!!.itemCount == 2 }
        assertEquals(listOf("今日营业额", "待审批"), daily.texts(R.id.tv_text))
        // The second figure's badge shows a count of 2.
        assertEquals(2, daily.badge(1))

        val grid = menu.findViewById<RecyclerView>(R.id.rv_menu)
        waitUntil("the menu") { grid.adapter!!.itemCount == 12 }
        assertEquals("经营管理", grid.row(0).text(R.id.tv_name))
        // Row 8 is the "更多" entry that expands its group, and row 9 starts the next group.
        assertEquals("更多", grid.row(8).text(R.id.tv_text))
        assertEquals("人事", grid.row(9).text(R.id.tv_name))
        // The function at row 3 shows 1 before any push.
        assertEquals(1, grid.badge(3))
        socket = Robolectric.buildService(SocketService::class.java).create()
        waitUntil("the socket is bound") { server.online("openid_zhangsan") == 1 }
        // storeid 0 addresses the business menu, which was opened without a storeId. agtid 103 is
        // the function at row 3, whose badge becomes 5.
        Peer(server, "zhangsan", "123456").call("bussiness.Admin.setMenuNews", "sid" to 1001, "storeid" to 0, "agtid" to 103, "newmsgnum" to 5)
        waitUntil("the pushed badge") { grid.badge(3) == 5 }
        grid.row(8).performClick()
        // Expanding the group adds one row, from 12 to 13, which pushes a 财务 entry into row 9.
        waitUntil("all of the group") { grid.adapter!!.itemCount == 13 }
        assertEquals("财务", grid.row(9).text(R.id.tv_text))

        grid.row(3).performClick()
        val page = nextStarted()
        assertStarted(WebViewActivity::class.java, page)
        // Opening a function starts the web view with that function's page URL.
        assertEquals("http://localhost:8866/h5/dishes", page!!.getStringExtra("url"))
        val web = start(page) // the web app greets the user through the bridge and names its bar
        // The greeting toast comes from the page calling the bridge, so it proves the bridge
        // reached the page's script.
        waitUntil("the greeting") { ShadowToast.getTextOfLatestToast() == "你好，张三" }
        assertEquals("菜品管理", web.findViewById<Toolbar>(R.id.toolbar).title)
        // The opened function appears first in the Messages tab's recent list, read through the
        // main activity, which is still alive.
        waitUntil("recorded as recently used") { main.recent(R.id.tv_name).firstOrNull() == "菜品管理" }
    }

    @Test
    fun storeMenuShowsTheStoreAndFollowsThePushesOfTheBackOffice() {
        val main = workspace()
        socket = Robolectric.buildService(SocketService::class.java).create()
        waitUntil("the socket is bound") { server.online("openid_zhangsan") == 1 }
        val stores = main.findViewById<RecyclerView>(R.id.rv_store)
        waitUntil("the stores") { stores.adapter!!.itemCount == 2 }
        val admin = Peer(server, "zhangsan", "123456")
        // A code of "1" from the back office, followed by the push, makes the workspace show a
        // third store.
        assertEquals("1", admin.call("bussiness.Admin.addStore", "sid" to 1001, "name" to "中山路店").get("code").asString)
        waitUntil("the pushed store") { stores.adapter!!.itemCount == 3 }
        assertEquals("中山路店", stores.row(2).text(R.id.tv_name))

        // storeId 1 is 人民路店, so the header shows the business name in the toolbar and the store
        // name below it.
        val menu = start(Intent(app, QcyFunctionMenuActivity::class.java).putExtra("sid", 1001).putExtra("storeId", 1))
        waitUntil("the header") { menu.findViewById<Toolbar>(R.id.toolbar).title == "轻餐饮示范店" }
        assertEquals("人民路店", menu.findViewById<View>(android.R.id.content).text(R.id.tv_name))
        val daily = menu.findViewById<RecyclerView>(R.id.rv_daily)
        waitUntil("the figures") { daily.adapter!!.itemCount == 1 }
        assertEquals(5, daily.badge(0))
        val grid = menu.findViewById<RecyclerView>(R.id.rv_menu)
        waitUntil("the menu") { grid.adapter!!.itemCount == 3 }
        // With storeid 1, the push targets this store's menu, and agtid 301 is the entry at row 1.
        admin.call("bussiness.Admin.setMenuNews", "sid" to 1001, "storeid" to 1, "agtid" to 301, "newmsgnum" to 4)
        waitUntil("the pushed badge") { grid.badge(1) == 4 }

        daily.row(0).performClick()
        // The store figure opens that store's orders page.
        assertEquals("http://localhost:8866/h5/store/1/orders", nextStarted()!!.getStringExtra("url"))
        // Switches to the Messages tab, where the recent list is shown.
        main.findViewById<TabLayout>(R.id.tl_main).getTabAt(0)!!.select()
        waitUntil("recorded with the store, newest first") { main.recent(R.id.tv_name).firstOrNull() == "今日订单" }
        // The recent entry also keeps the name of the store it was opened from.
        assertEquals("人民路店", main.recent(R.id.tv_storeName)[0])
    }
}
