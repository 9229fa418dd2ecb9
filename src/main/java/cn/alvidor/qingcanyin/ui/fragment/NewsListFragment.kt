/*
 * Shows one type of news as a list under an image carousel, using pull-to-refresh and load-more.
 * Refresh reloads the carousel and replaces the list with the first page. Load-more appends the
 * next page. Both write into bannerList and list, which back the banner and the adapter, so each
 * change is followed by a notify or a banner restart. Tapping a carousel image or a list row opens
 * WebViewActivity on that item's details URL. init must set up the listeners and the adapter
 * before autoRefresh starts the first load.
 */
package cn.alvidor.qingcanyin.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.entity.NewsInfo
import cn.alvidor.qingcanyin.mvp.model.NewsModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.ui.activity.WebViewActivity
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoader

import kotlinx.android.synthetic.main.news_fragment_list.*

import org.jetbrains.anko.startActivity

class NewsListFragment : BaseFragment() {

    /**
     * Kept in the arguments by newInstance, so a fragment the system recreates has it too.
     */
    private val typeId get() = arguments!!.getInt("typeId")

    /**
     * Banner positions index into this list, because the images and titles passed to the banner
     * are built from it in the same order.
     */
    private val bannerList: ArrayList<NewsInfo> = ArrayList()
    /**
     * Declared before newsListAdapter, so it is already set when the adapter takes it as its data.
     * The adapter shares this same list, so addAll or clear followed by notifyDataSetChanged
     * updates what is shown.
     */
    private val list: ArrayList<NewsInfo> = ArrayList()

    override fun layoutId(): Int = R.layout.news_fragment_list

    override fun init() {
        banner.setOnBannerListener {
            details(bannerList[it])
        }
            .setBannerStyle(5)
            .setBannerAnimation(Transformer.CubeOut)
            .setImageLoader(object : ImageLoader() {
                // Draws nothing when the context or view is null; otherwise Glide loads the path
                // with a thumbnail at 0.3 of full size.
                override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                    if (context != null && imageView != null) {
                        Glide.with(context).load(path).thumbnail(0.3f)
                            .into(imageView)
                    }
                }

            })
        refreshLayout_news.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Paging uses the newsId of the last loaded item as the cursor; an empty list
                // loads from the start (-1).
                NewsModel().getList(typeId, list.lastOrNull()?.newsId ?: -1, this@NewsListFragment).request(
                    complete = {
                        refreshLayout.finishLoadMore(it)
                    },
                    success = {
                        it.list?.let { list ->
                            this@NewsListFragment.list.addAll(list)
                            // Only runs when the response has a list; a null list leaves the
                            // loaded pages and adapter as they are.
                            newsListAdapter.notifyDataSetChanged()
                        }
                    }
                )
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Passes no cursor, so the first page is loaded and replaces whatever was in list
                // below.
                NewsModel().getList(typeId, lifecycle = this@NewsListFragment).request(
                    complete = {
                        refreshLayout.finishRefresh(it)
                    },
                    success = {

                        it.carousel?.let { carousel ->
                            bannerList.clear()
                            bannerList.addAll(carousel)
                            bannerList.addAll(carousel)
                        }

                        val images = ArrayList<String>()
                        val titles = ArrayList<String>()
                        bannerList.forEach {
                            // Null image or title become empty strings, so images and titles keep
                            // one entry per bannerList item and stay aligned with click positions.
                            images.add(it.image ?: "")
                            titles.add(it.title ?: "")
                        }
                        banner.setImages(images).setBannerTitles(titles).start()
                        banner.visibility = if (bannerList.size > 0) View.VISIBLE else View.GONE

                        list.clear()
                        it.list?.let { list -> this@NewsListFragment.list.addAll(list) }
                        newsListAdapter.notifyDataSetChanged()
                    }
                )
            }
        })
        // The empty layout is placed in the refresh layout's parent, so it shows while list has no
        // items.
        newsListAdapter.setEmptyView(R.layout.empty, refreshLayout_news.parent as ViewGroup)
        rv_news.addItemDecoration(RecyclerViewDivider(context!!))
        rv_news.isNestedScrollingEnabled = false
        rv_news.adapter = newsListAdapter
        // position indexes list directly, as it is the adapter's data.
        newsListAdapter.setOnItemClickListener { adapter, view, position -> details(list[position]) }
        // Starts the first load through the refresh animation, which calls onRefresh above.
        refreshLayout_news.autoRefresh(0, 200, 1f)
    }

    private val newsListAdapter: BaseQuickAdapter<NewsInfo, BaseViewHolder> =
        object : BaseQuickAdapter<NewsInfo, BaseViewHolder>(R.layout.news_item, list) {
            // Both the holder and the item may be null; either being null skips binding. A null
            // image or text is bound as an empty string.
            override fun convert(helper: BaseViewHolder?, item: NewsInfo?) {
                helper?.apply {
                    item?.apply {
                        Glide.with(context).load(image ?: "")
                            .into(getView<ImageView>(R.id.iv_img))
                        setText(R.id.tv_newsTitle, title ?: "")
                            .setText(R.id.tv_newsDesc, desc ?: "")
                    }
                }
            }
        }

    /**
     * The URL is the details base with the newsId appended, so newsId 42 gives the base followed
     * by 42.
     */
    private fun details(info: NewsInfo) {
        activity!!.startActivity<WebViewActivity>(
            "url" to APIUtils.URL_NEWS_DETAILS + info.newsId
        )
    }

    companion object {
        /**
         * Use this instead of the constructor, so typeId is in the arguments that the typeId
         * getter reads.
         */
        fun newInstance(typeId: Int): NewsListFragment {
            val fragment = NewsListFragment()
            fragment.arguments = Bundle().apply { putInt("typeId", typeId) }
            return fragment
        }
    }
}
