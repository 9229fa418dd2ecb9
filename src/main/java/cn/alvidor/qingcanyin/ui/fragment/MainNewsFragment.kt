/*
 * Builds a tabbed news pager whose pages come from the list of news types loaded by NewsModel. The
 * ViewPager and TabLayout are linked first. The adapter is set only when the type list arrives,
 * and each type then becomes one NewsListFragment page titled with the type's name.
 */
package cn.alvidor.qingcanyin.ui.fragment

import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.mvp.model.NewsModel
import cn.alvidor.qingcanyin.request

class MainNewsFragment : BaseFragment() {

    override fun layoutId(): Int = R.layout.main_fragment_news

    override fun init() {
        // Keeps up to two pages on each side of the current one alive.
        view!!.findViewById<ViewPager>(R.id.vp_news)!!.offscreenPageLimit = 2
        // The tabs are linked before any adapter exists, and they follow the adapter once it is
        // set in the request callback.
        view!!.findViewById<TabLayout>(R.id.tabLayout_news)!!.setupWithViewPager(view!!.findViewById<ViewPager>(R.id.vp_news));
        // The callback list it decides everything: its size is the page count, typeId picks each
        // page's content and name is the tab title. An empty list gives no pages.
        request(NewsModel().getAllType(this)) {
            view!!.findViewById<ViewPager>(R.id.vp_news)!!.adapter =
                object : FragmentPagerAdapter(childFragmentManager) {
                    override fun getItem(position: Int): NewsListFragment {
                        return NewsListFragment.newInstance(it[position].typeId)
                    }

                    override fun getCount(): Int {
                        return it.size
                    }

                    override fun getPageTitle(position: Int): String {
                        return it[position].name
                    }

                    // Pages are kept instead of being destroyed
                    override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {}
                }
        }
    }
}
