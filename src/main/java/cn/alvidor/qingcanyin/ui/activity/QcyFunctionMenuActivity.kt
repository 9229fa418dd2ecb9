/*
 * Builds the function-menu screen for one business, or for one of its stores when storeId is
 * non-zero, from the sid and storeId extras of the launching Intent. Two four-column grids are
 * filled by observers on BusinessDao queries: daily entries, and a menu that mixes full-width
 * group headers, child items and a "更多" cell in one untyped list. Clicking a child or daily entry
 * opens WebViewActivity with its link and records the entry through insertCommon on a new thread.
 * Clicking a header or "更多" flips isExpand and writes the header back; the grid is rebuilt only
 * when the getMenuFirst observer delivers again. The presenter's refreshMenu runs once at startup
 * and on each pull-to-refresh, and refreshComplete ends the refresh animation.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.db.BusinessDao
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.BusinessMenuCommon
import cn.alvidor.qingcanyin.entity.DailyInfo
import cn.alvidor.qingcanyin.entity.FunctionMenuInfo
import cn.alvidor.qingcanyin.entity.MenuChildSecond
import cn.alvidor.qingcanyin.init
import cn.alvidor.qingcanyin.mvp.presenter.QcyFunctionMenuActivityPresenter
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.IQcyFunctionMenuActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IQcyFunctionMenuActivityView
import cn.alvidor.qingcanyin.ui.IntentExtraInt
import cn.alvidor.qingcanyin.ui.widget.DividerGridItemDecoration
import cn.alvidor.qingcanyin.utils.ConstUtils.Companion.userRequestOptions
import cn.alvidor.qingcanyin.xyToast

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.qcy_activity_function_menu.*

import org.jetbrains.anko.startActivity

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class QcyFunctionMenuActivity : BaseActivity(), IQcyFunctionMenuActivityView {



    private lateinit var iQcyFunctionMenuActivityPresenter: IQcyFunctionMenuActivityPresenter

    /**
     * Extension properties on Intent, so init() reads the ids as intent.sid and intent.storeId
     * rather than through extra keys.
     */
    companion object FunctionMenu {
        var Intent.sid by IntentExtraInt()
        var Intent.storeId by IntentExtraInt()
    }

    val businessDao: BusinessDao = UserDB.getUserDB().businessDao()
    /**
     * Reading sid or storeId before init() assigns them throws IllegalStateException, because of
     * the notNull delegate.
     */
    var sid: Int by Delegates.notNull()
        private set
    var storeId: Int by Delegates.notNull()
        private set

    override fun layoutId(): Int = R.layout.qcy_activity_function_menu

    override fun init() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        sid = intent.sid
        storeId = intent.storeId
        businessDao.getDaily(sid, storeId).observe(this, Observer<List<DailyInfo>> {
            dailyList.clear()
            if (it != null) {
                dailyList.addAll(it)
            }
            dailyAdapter.notifyDataSetChanged()
        })
        businessDao.getMenuFirst(sid, storeId).observe(this, Observer<List<FunctionMenuInfo>> {
            // Clearing and announcing the change first means the per-row insert notifications
            // below start from an empty adapter.
            menuList.clear()
            menuAdapter.notifyDataSetChanged()
            it?.forEach {
                menuList.add(it)
                menuAdapter.notifyItemInserted(menuList.size - 1)
                if (it.children != null) {
                    for ((index, m) in it.children!!.withIndex()) {
                        if (it.isExpand) {
                            menuList.add(m)
                            menuAdapter.notifyItemInserted(menuList.size - 1)
                        } else if (index < 7 || it.children!!.size <= 8) {
                            menuList.add(m)
                            menuAdapter.notifyItemInserted(menuList.size - 1)
                        }
                    }
                    if (!it.isExpand && it.children!!.size > 8)
                        menuList.add("更多")
                }
            }
        })
        // A storeId of 0 shows the business itself with its roles. Any other value shows the
        // store's name and picture under the business name, and passes no role, so the role text
        // is hidden.
        when (storeId) {
            0 -> {
                businessDao.getBusiness(sid).init(this).subscribe {
                    init(it.bname, it.logo, it.role.joinToString())
                }
            }
            else -> {
                businessDao.getStore(sid, storeId).init(this).subscribe {
                    val storeInfo = it
                    businessDao.getBusiness(sid).init(this).subscribe {
                        init(it.bname, storeInfo.picture, sName = storeInfo.name)
                    }
                }
            }
        }
        rv_daily.isNestedScrollingEnabled = false
        rv_daily.layoutManager = GridLayoutManager(this, 4)
        rv_daily.addItemDecoration(DividerGridItemDecoration(this))
        rv_daily.adapter = dailyAdapter
        // The position indexes dailyList directly, which the adapter was built on.
        dailyAdapter.setOnItemClickListener { _, _, position ->
            val info = dailyList[position]
            startActivity<WebViewActivity>("url" to info.link)
            Thread {
                val dao = UserDB.getUserDB().businessDao()

                dao.insertCommon(BusinessMenuCommon().apply {
                    this.sid = this@QcyFunctionMenuActivity.sid
                    bname = bName
                    storeid = this@QcyFunctionMenuActivity.storeId
                    // bName and storeName hold whatever the header callback last set, so they are
                    // empty strings if the entry is clicked before that callback runs.
                    storeName = if (this@QcyFunctionMenuActivity.storeId == 0) "" else this@QcyFunctionMenuActivity.storeName
                    link = info.link
                    name = info.title
                    id = info.title
                    icon = info.icon
                })
            }.start()
        }
        rv_menu.isNestedScrollingEnabled = false
        val layoutManager = GridLayoutManager(this, 4)
        rv_menu.layoutManager = layoutManager
        rv_menu.addItemDecoration(DividerGridItemDecoration(this))
        rv_menu.adapter = menuAdapter
        // Headers take the full row of 4 spans and every other cell takes 1, so each group starts
        // on a new row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = when (menuList[position]) {
                is FunctionMenuInfo -> 4
                else -> 1
            }

        }
        menuAdapter.setOnItemClickListener { _, _, position ->
            val info = menuList[position]
            if (info is FunctionMenuInfo) {
                // Only the stored header changes here. menuList is left alone, and the expanded or
                // collapsed rows appear only when the getMenuFirst observer next delivers.
                UserDB.executorService.execute { businessDao.updateMenuFirst(info.apply { isExpand = !isExpand }) }
            } else if (info is MenuChildSecond) {
                startActivity<WebViewActivity>("url" to info.link)
                Thread {
                    val dao = UserDB.getUserDB().businessDao()

                    dao.insertCommon(BusinessMenuCommon().apply {
                        this.sid = this@QcyFunctionMenuActivity.sid
                        bname = bName
                        storeid = this@QcyFunctionMenuActivity.storeId
                        storeName = if (this@QcyFunctionMenuActivity.storeId == 0) "" else this@QcyFunctionMenuActivity.storeName
                        link = info.link ?: ""
                        name = info.cname ?: ""
                        // The child's agtid, as text, is the record id here, while daily entries
                        // use their title.
                        id = "${info.agtid}"
                        icon = info.icon ?: ""
                    }
                    )
                }.start()
            } else if (info is String) {
                // “更多”位于其一级菜单之后第 8 项，点击时展开/收起该一级菜单
                if (position < 8) return@setOnItemClickListener
                // Worked example: a header at index 12 with 10 collapsed children puts children
                // 0–6 at 13–19 and "更多" at 20, so 20 − 8 gives back 12.
                val itemIndex = position - 8
                // Anything other than a header at that index ends the click with no change.
                val menuFirst = menuList[itemIndex] as? FunctionMenuInfo ?: return@setOnItemClickListener
                UserDB.executorService.execute { businessDao.updateMenuFirst(menuFirst.apply { isExpand = !isExpand }) }
            } else {
                xyToast("异常")
            }
        }
        iQcyFunctionMenuActivityPresenter = QcyFunctionMenuActivityPresenter(this)
        refreshLayout.setEnableLoadMore(false)
        // Load-more is disabled, so pull-to-refresh is the only refresh gesture. The presenter is
        // expected to call refreshComplete to stop the spinner.
        refreshLayout.setOnRefreshListener {
            iQcyFunctionMenuActivityPresenter.refreshMenu(sid, storeId)
        }
        iQcyFunctionMenuActivityPresenter.refreshMenu(sid, storeId)
    }

    override fun refreshComplete() {
        refreshLayout.finishRefresh()
    }

    var bName = ""
    var storeName = ""
    /**
     * sName defaults to the business name, so the second text line repeats it at business level.
     */
    fun init(name: String, img: String?, role: String? = null, sName: String = name) {
        bName = name
        storeName = sName
        toolbar.title = bName
        tv_name.text = storeName
        tv_role.text = role
        // A null role hides the role line completely rather than leaving an empty gap.
        tv_role.visibility = if (role == null) View.GONE else View.VISIBLE
        Glide.with(this).load(img).apply(userRequestOptions).into(iv_icon)
    }

    /**
     * The badge is attached to the view with id iv_icon, so both item layouts need that id.
     * Headers draw their icon into iv_icon_menu, but the badge still attaches to iv_icon.
     */
    private class BadgeViewHolder(view: View?) : BaseViewHolder(view) {
        var badge: Badge = QBadgeView(view?.context).bindTarget(getView<View>(R.id.iv_icon))
    }

    /**
     * Property initializers run in order, so each list must be declared before the adapter that
     * receives it in its constructor.
     */
    private val dailyList = ArrayList<DailyInfo>()
    private val dailyAdapter = object : BaseQuickAdapter<DailyInfo, BadgeViewHolder>(R.layout.qcy_item_daily, dailyList) {
        override fun convert(helper: BadgeViewHolder?, item: DailyInfo?) {
            if (item == null || helper == null) return
            val info = item
            Glide.with(mContext).load(info.icon).apply(userRequestOptions).into(helper.getView<ImageView>(R.id.iv_icon))
            helper.setText(R.id.tv_text, info.title)
            helper.badge.setBadgeNumber(info.subtitle)
        }
    }
    /**
     * Holds FunctionMenuInfo headers, MenuChildSecond children and "更多" strings in display order.
     * convert, the span lookup and the click handler all switch on the element type.
     */
    private val menuList = ArrayList<Any>()
    private val menuAdapter = object : BaseQuickAdapter<Any, BadgeViewHolder>(R.layout.qcy_item_menu, menuList) {
        override fun convert(helper: BadgeViewHolder?, item: Any?) {
            if (item == null || helper == null) return
            when (item) {
                is FunctionMenuInfo -> {
                    with(item) {
                        Glide.with(mContext).load(icon).apply(userRequestOptions).into(helper.getView<ImageView>(R.id.iv_icon_menu))
                        // Headers and cells share one layout, and the two linear blocks are
                        // toggled so that a recycled holder shows only the block for its current
                        // type.
                        helper.getView<View>(R.id.linear_first).visibility = View.VISIBLE
                        helper.getView<View>(R.id.linear_second).visibility = View.GONE
                        helper.getView<TextView>(R.id.tv_name).apply {
                            text = cname
                            setCompoundDrawablesWithIntrinsicBounds(0, 0, if (isExpand) R.drawable.ic_chevron_up_bb else R.drawable.ic_chevron_down_bb, 0)
                        }
                    }
                }
                is MenuChildSecond -> {
                    with(item) {
                        Glide.with(mContext).load(icon).apply(userRequestOptions).into(helper.getView<ImageView>(R.id.iv_icon))
                        helper.setText(R.id.tv_text, cname)
                        helper.getView<View>(R.id.linear_first).visibility = View.GONE
                        helper.getView<View>(R.id.linear_second).visibility = View.VISIBLE
                        helper.badge.setBadgeNumber(newmsgnum)
                    }
                }
                is String -> {
                    with(item) {
                        Glide.with(mContext).load(R.drawable.ic_more_horiz).apply(userRequestOptions).into(helper.getView<ImageView>(R.id.iv_icon))
                        helper.setText(R.id.tv_text, item)
                        helper.getView<View>(R.id.linear_first).visibility = View.GONE
                        helper.getView<View>(R.id.linear_second).visibility = View.VISIBLE
                        // The count is reset so that a badge left on a recycled child cell does
                        // not show on the "更多" cell.
                        helper.badge.setBadgeNumber(0)
                    }

                }
                else -> {
                }
            }
        }

    }
}
