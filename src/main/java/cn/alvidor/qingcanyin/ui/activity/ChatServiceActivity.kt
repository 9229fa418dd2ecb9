/*
 * Shows a service account's page, with a header image, icon and title, a four-column top menu, a
 * notice list, a row of bottom menus that open popup submenus, and a message list that supports
 * pull-to-refresh and load-more. init sets up the toolbar, lists and click handlers, then creates
 * the presenter and requests the service info and the first message page. The results come back
 * through the view callbacks at the end of the class. Those callbacks update the lists in place,
 * tell the matching adapter, and stop the refresh layout's loading animation. The activity owns
 * the list objects and hands the same instances to the adapters, so refilling a list and notifying
 * its adapter updates what is on screen.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.PopupMenu

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.getColorRes
import cn.alvidor.qingcanyin.getPopupMenuTextColor
import cn.alvidor.qingcanyin.entity.LocalInfo
import cn.alvidor.qingcanyin.entity.ServiceInfo
import cn.alvidor.qingcanyin.entity.message.MessageInfo
import cn.alvidor.qingcanyin.mvp.presenter.ChatServiceActivityPresenter
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.IChatServiceActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IChatServiceActivityView
import cn.alvidor.qingcanyin.ui.adapter.ChatMessageAdapter
import cn.alvidor.qingcanyin.ui.adapter.ChatServiceMenuBottomAdapter
import cn.alvidor.qingcanyin.ui.adapter.ChatServiceMenuTopAdapter
import cn.alvidor.qingcanyin.ui.adapter.ChatServiceNoticeAdapter
import cn.alvidor.qingcanyin.ui.widget.DividerGridItemDecoration
import cn.alvidor.qingcanyin.utils.ConstUtils

import com.bumptech.glide.Glide
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.chat_activity_service.*

import org.jetbrains.anko.startActivity

class ChatServiceActivity : BaseActivity(), IChatServiceActivityView {
    /**
     * 服务号码
     */
    private var serviceCode: Int by Delegates.notNull()

    /**
     * 业务层
     */
    private lateinit var iChatServiceActivityPresenter: IChatServiceActivityPresenter

    /**
     * 底部菜单布局管理器
     */
    private lateinit var menuBottomLayoutManager: GridLayoutManager

    /**
     * Created in init because the adapter is given the activity.
     */
    private lateinit var messageAdapter: ChatMessageAdapter

    /**
     * These lists are always cleared and refilled, never replaced, because each adapter keeps the
     * instance it was built with.
     */
    private val menuTopList = ArrayList<ServiceInfo.MenuTop>()
    private val menuBottomList = ArrayList<ServiceInfo.MenuBottom>()
    private val noticeList = ArrayList<ServiceInfo.AdvTop>()

    private val menuTopAdapter = ChatServiceMenuTopAdapter(menuTopList)
    private val menuBottomAdapter = ChatServiceMenuBottomAdapter(menuBottomList)
    private val noticeAdapter = ChatServiceNoticeAdapter(noticeList)

    private val messageList = ArrayList<MessageInfo>()

    override fun isSetStatusBar(): Boolean {
        return false
    }

    override fun layoutId(): Int {
        return R.layout.chat_activity_service
    }

    override fun init() {
        // A missing extra reads as 0, and init then returns before any view setup or presenter
        // request happens.
        serviceCode = intent.getIntExtra("serviceCode", 0)
        if (serviceCode == 0) {
            return
        }
        this.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        collapsingToolbarLayout.setExpandedTitleColor(getColorRes(R.color.colorPrimary))
        collapsingToolbarLayout.setCollapsedTitleTextColor(getColorRes(R.color.colorWhite))
        // With nested scrolling off, these lists move with the outer collapsing layout instead of
        // scrolling on their own.
        rv_serviceMenuTop.isNestedScrollingEnabled = false
        rv_serviceNotice.isNestedScrollingEnabled = false
        rv_chat_service.isNestedScrollingEnabled = false
        menuTopAdapter.setOnItemClickListener { _, _, position ->
            startActivity<WebViewActivity>(
                    "url" to menuTopList[position].link
            )
        }
        rv_serviceMenuTop.addItemDecoration(DividerGridItemDecoration(this))
        rv_serviceMenuTop.layoutManager = GridLayoutManager(this, 4)
        rv_serviceMenuTop.adapter = menuTopAdapter

        menuBottomAdapter.setOnItemClickListener { _, _, position ->
            val popup = PopupMenu(this, downView)
            // Each submenu item's id is its index in this list, so the click handler below can
            // find it again with get(itemId).
            val menuBottom = menuBottomList[position].menu
            menuBottom?.forEachIndexed { index, second ->
                popup.menu.add(0, index, 0, getPopupMenuTextColor(this, second.title
                        ?: ""))
            }
            popup.setOnMenuItemClickListener {
                // A null submenu or a null entry falls through and the click is still reported as
                // handled.
                menuBottom?.get(it.itemId)?.apply {
                    // A local action with a form is run in the app, otherwise the link is opened
                    if (this.local != null && !this.local?.form.isNullOrEmpty()) {
                        LocalInfo.execute(thisActivity, this.local)
                        return@setOnMenuItemClickListener true
                    }
                    startActivity<WebViewActivity>(
                            "url" to link
                    )
                }
                true
            }
            popup.show()
        }
        // A span count of 1 is a placeholder. getInfoComplete later sets it to the number of
        // bottom menus, so each menu fills one column.
        menuBottomLayoutManager = GridLayoutManager(this, 1)
        rv_serviceMenuBottom.addItemDecoration(DividerGridItemDecoration(this, R.drawable.shape_divider_bb))
        rv_serviceMenuBottom.layoutManager = menuBottomLayoutManager
        rv_serviceMenuBottom.adapter = menuBottomAdapter
        noticeAdapter.setOnItemClickListener { _, _, position ->
            startActivity<WebViewActivity>(
                    "url" to noticeList[position].link
            )
        }
        rv_serviceNotice.adapter = noticeAdapter
        messageAdapter = ChatMessageAdapter(messageList, this)
        rv_chat_service.adapter = messageAdapter
        // Pull-to-refresh reloads both the service info and the first message page. Load-more adds
        // the next page at the end.
        refreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //获取基本信息
                iChatServiceActivityPresenter.getServiceInfo(serviceCode)
                //刷新消息列表
                iChatServiceActivityPresenter.refreshMessageList(serviceCode)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //获取消息列表
                iChatServiceActivityPresenter.getMessageList(serviceCode, if (messageList.size == 0) 0 else messageList[messageList.size - 1].msgId)
            }
        })
        // The presenter is created before the two first requests. The refresh listener only reads
        // it when a gesture happens.
        iChatServiceActivityPresenter = ChatServiceActivityPresenter(this)
        //获取基本信息
        iChatServiceActivityPresenter.getServiceInfo(serviceCode)
        //刷新消息列表
        iChatServiceActivityPresenter.refreshMessageList(serviceCode)
    }

    /**
     * When info is null, the header and menus keep their old content, but the refresh animation
     * still stops.
     */
    override fun getInfoComplete(info: ServiceInfo?) {
        info?.apply {
            Glide.with(this@ChatServiceActivity)
                    .load(this.topbgpic ?: "")
                    .apply(ConstUtils.groupRequestOptions)
                    .into(iv_img)
            Glide.with(this@ChatServiceActivity)
                    .load(saicon ?: "")
                    .apply(ConstUtils.groupRequestOptions)
                    .into(iv_icon)
            collapsingToolbarLayout.title = this.saname
            menuTopList.clear()
            menuTopList.addAll(this.menuTop ?: ArrayList())
            menuTopAdapter.notifyDataSetChanged()
            menuBottomList.clear()
            menuBottomList.addAll(this.menuBottom ?: ArrayList())
            // GridLayoutManager rejects a span count below 1, so an empty menu list keeps 1. Three
            // menus give three columns.
            menuBottomLayoutManager.spanCount = if (menuBottomList.size == 0) 1 else menuBottomList.size
            menuBottomAdapter.notifyDataSetChanged()
            noticeList.clear()
            noticeList.addAll(this.advTop ?: ArrayList())
            noticeAdapter.notifyDataSetChanged()
        }
        // Both this method and refreshMessageComplete end the refresh, so the animation stops when
        // the first of the two replies arrives.
        refreshLayout.finishRefresh()
    }

    /**
     * Appends a page. Notifying only the inserted range leaves the rows already shown untouched. A
     * null or empty page only stops the load-more animation.
     */
    override fun getMessageComplete(list: List<MessageInfo>?) {
        list?.apply {
            if (this.isNotEmpty()) {
                val positionStart = messageList.size
                messageList.addAll(this)
                messageAdapter.notifyItemRangeInserted(positionStart, this.size)
            }
        }
        refreshLayout.finishLoadMore()
    }

    /**
     * Replaces the whole message list. A null result leaves the list empty.
     */
    override fun refreshMessageComplete(list: List<MessageInfo>?) {
        messageList.clear()
        list?.apply {
            messageList.addAll(this)
        }
        messageAdapter.notifyDataSetChanged()
        refreshLayout.finishRefresh()
    }
}
