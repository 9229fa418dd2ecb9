/*
 * Checks the news tab: the column tabs, each column's banner and list, paging by swipe, recreation
 * of the screen, and opening articles. newsTab selects the fourth main tab and waits until three
 * NewsListFragment pages exist. It also waits until the server has seen three list calls and every
 * refresh layout is idle. Only then does it return the tab titles and the page views in the same
 * order. swipeUp and titles work on those page views: one plays a touch gesture, the other reads
 * every row's title.
 */
package cn.alvidor.qingcanyin

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import cn.alvidor.qingcanyin.ui.activity.MainActivity
import cn.alvidor.qingcanyin.ui.activity.WebViewActivity
import cn.alvidor.qingcanyin.ui.fragment.NewsListFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The news tab: one page per column with its banner and list, and the articles. */
class NewsTest : AppTest() {

    /** The news tab of zhangsan's main screen, its column titles and pages once each has loaded. */
    private fun newsTab(): Pair<List<String>, List<View>> {
        val main = mainAs("zhangsan") as AppCompatActivity
        main.findViewById<TabLayout>(R.id.tl_main).getTabAt(3)!!.select()
        var pages = emptyList<View>()
        // Each pass of the wait rebuilds the list of pages, so the pages returned are the ones
        // current at the moment all conditions held.
        waitUntil("the columns loaded") {
            // The pages sit in the child fragment managers of the main screen's fragments, so both
            // levels are flattened before filtering.
            pages = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                    .filterIsInstance<NewsListFragment>().mapNotNull { it.view }
            // All three conditions must hold together, so no test reads a page whose first load or
            // refresh state is still under way.
            pages.size == 3 && server.calls().count { it == "news.News.getList" } == 3 &&
                    pages.all { it.findViewById<SmartRefreshLayout>(R.id.refreshLayout_news).state == RefreshState.None }
        }
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout_news)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } to pages
    }

    /** A finger drawn up the view, as far as it goes. */
    private fun View.swipeUp() {
        // All events share the down time t. Event i is stamped t + 10·i ms and placed 100·i px
        // higher, starting 10 px above the bottom. Move 5, for example, is at height − 510, and
        // the whole gesture spans 2000 px.
        val t = SystemClock.uptimeMillis()
        val x = width / 2f
        fun touch(action: Int, i: Int) = dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, height - 10f - 100f * i, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        (1..20).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, 20)
    }

    private fun View.titles(): List<String> {
        val list = findViewById<RecyclerView>(R.id.rv_news)
        return (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.tv_newsTitle).text.toString() }
    }

    @Test
    fun columnsShowBannerAndNewestItemsAndLoadMoreOnScroll() {
        val (tabs, pages) = newsTab()
        assertEquals(listOf("行业资讯", "公司动态", "通知公告"), tabs)
        val page = pages[0]
        val banner = page.findViewById<Banner>(R.id.banner)
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue(banner.texts().contains("春季菜单上新"))
        val titles = page.titles()
        // The first load of a column gives 10 items, and the banner's first article is also the
        // first row.
        assertEquals(10, titles.size)
        assertEquals("春季菜单上新", titles[0])

        val list = page.findViewById<RecyclerView>(R.id.rv_news)
        page.findViewById<View>(R.id.refreshLayout_news).swipeUp()
        // After the swipe the adapter grows from 10 to 12. The next page adds two items after the
        // first ten.
        waitUntil("the next page") { list.adapter!!.itemCount == 12 }
        assertEquals(listOf("外卖平台调整配送费", "餐饮业一季度营收回暖"), page.titles().drop(10))
    }

    @Test
    fun columnWithoutCarouselHidesBannerAndEmptyColumnShowsEmptyView() {
        val (_, pages) = newsTab()
        assertEquals(View.GONE, pages[1].findViewById<View>(R.id.banner).visibility)
        assertEquals(listOf("轻餐饮新版本上线"), pages[1].titles())
        assertEquals(View.GONE, pages[2].findViewById<View>(R.id.banner).visibility)
        // An empty column shows a single row whose only text is the empty message, not a news
        // item.
        assertEquals(listOf("暂无数据"), pages[2].findViewById<RecyclerView>(R.id.rv_news).row(0).texts())
    }

    @Test
    fun columnsComeBackWhenTheScreenIsRecreated() {
        login("13800000001", "123456")
        // Built with its own controller instead of mainAs, so that recreate() can be called on the
        // same controller.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<TabLayout>(R.id.tl_main).getTabAt(3)!!.select()
        waitUntil("the columns") { server.calls().count { it == "news.News.getList" } == 3 }
        main.recreate() // the device turns
        // After recreate, main.get() returns the new activity, so the fragments are looked up
        // again. Any page reaching 10 items shows that the columns loaded once more.
        waitUntil("the columns again") {
            (main.get() as AppCompatActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                    .filterIsInstance<NewsListFragment>().any { it.view?.findViewById<RecyclerView>(R.id.rv_news)?.adapter?.itemCount == 10 }
        }
    }

    @Test
    fun itemAndBannerOpenTheArticlePage() {
        val (_, pages) = newsTab()
        // Row 1 is the second article of the first column, and its address travels in the url
        // extra.
        pages[0].findViewById<RecyclerView>(R.id.rv_news).row(1).performClick()
        val intent = nextStarted()
        assertStarted(WebViewActivity::class.java, intent)
        val url = "http://localhost:8866/news/111"
        assertEquals(url, intent!!.getStringExtra("url"))
        val web = start(intent).findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The page at that address must be served for real and carry the article heading.
        assertTrue(URL(url).readText().contains("<h1>餐饮数字化调查</h1>"))

        // The Banner's first child is its ViewPager. Clicking that pager's first child opens the
        // banner's article, which is different from row 1.
        val bannerPages = pages[0].findViewById<Banner>(R.id.banner).getChildAt(0) as ViewPager
        bannerPages.getChildAt(0).performClick()
        assertEquals("http://localhost:8866/news/112", nextStarted()!!.getStringExtra("url"))
    }
}
