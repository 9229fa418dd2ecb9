/*
 * Shows the main chat screen: a list of frequently used business entries, a list of conversations,
 * a toolbar add menu and a connection-state title. Both lists are filled only by LiveData
 * observers on the local database, so server refreshes and deletions reach the screen by writing
 * to the database, which then pushes a new list. The conversation observer rebuilds chatList and
 * sortList reorders it in place, with pinned entries first and each group newest first. The click
 * handlers index chatList by adapter position, so chatList must keep the order the adapter shows.
 */
package cn.alvidor.qingcanyin.ui.fragment

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.BusinessMenuCommon
import cn.alvidor.qingcanyin.entity.ChatInfo
import cn.alvidor.qingcanyin.entity.LocalInfo
import cn.alvidor.qingcanyin.getColorRes
import cn.alvidor.qingcanyin.getPopupMenuTextColor
import cn.alvidor.qingcanyin.mvp.model.ChatModel
import cn.alvidor.qingcanyin.mvp.model.LoginModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.ui.activity.ChatServiceActivity
import cn.alvidor.qingcanyin.ui.activity.ChatSingleActivity
import cn.alvidor.qingcanyin.ui.activity.GroupCreateActivity
import cn.alvidor.qingcanyin.ui.activity.ScanCodeActivity
import cn.alvidor.qingcanyin.ui.activity.UserSearchOnlineActivity
import cn.alvidor.qingcanyin.ui.activity.WebViewActivity
import cn.alvidor.qingcanyin.ui.adapter.MainChatAdapter
import cn.alvidor.qingcanyin.ui.other.WebSocketSingle
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.xyToast
import cn.zt.common.dialog.custom.TextDialogBuilder
import cn.zt.common.dialog.simple.SimpleDialogBtnClickListener
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.main_fragment_chat.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * Implements the socket listener so that onMessage can redraw the connection state in the toolbar
 * title.
 */
class MainChatFragment : BaseFragment(), WebSocketSingle.OnMessageListener {
    companion object {
        /**
         * Matched against ChatInfo.type in the item click handler; any other type only shows a
         * toast naming it.
         */
        const val TYPE_FRIEND = "friend"
        const val TYPE_GROUP = "group"
        const val TYPE_SERVICE = "service"

        /**
         * Passed as request codes when opening chats and the scanner, and onActivityResult
         * compares the returned result code against these same values.
         */
        const val START_CHAT_SINGLE_RESULT = 0
        const val START_CHAT_GROUP_RESULT = 1
        const val START_SCAN_RESULT = 2
    }

    /**
     * Assigned in init; the observers and click handlers use it only after that assignment.
     */
    lateinit var mainChatAdapter: MainChatAdapter

    /**
     * Shared with mainChatAdapter as its backing list. The database observer clears and refills
     * it, and sortList reorders it in place.
     */
    val chatList = ArrayList<ChatInfo>()
    val chatModel = ChatModel()

    /**
     * Read once, when the fragment is constructed, and used as the key for the server chat list
     * request.
     */
    val openId: String = DataUtils.getUserInfo().openid
    /**
     * Scratch lists for sortList, which clears them at the start of each call, so nothing carries
     * over between calls.
     */
    private val chatTopList = ArrayList<ChatInfo>()
    private val chatOtherList = ArrayList<ChatInfo>()

    override fun layoutId() = R.layout.main_fragment_chat

    override fun init() {
        toolbar_mainChat.setNavigationOnClickListener {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START)
            } else {
                drawerLayout.openDrawer(Gravity.START)
            }
        }

        // Shared with commonAdapter; only the getCommon observer below replaces its contents.
        val commonList = ArrayList<BusinessMenuCommon>()
        val commonAdapter = object : BaseQuickAdapter<BusinessMenuCommon, BaseViewHolder>(R.layout.main_item_common, commonList) {
            override fun convert(helper: BaseViewHolder?, item: BusinessMenuCommon?) {
                if (item == null) return
                if (helper == null) return

                Glide.with(context).load(item.icon).into(helper.getView<ImageView>(R.id.iv_icon))
                // setGone takes a visibility flag, so the store name is shown only when it is not
                // empty.
                helper.setText(R.id.tv_bName, item.bname)
                        .setText(R.id.tv_storeName, item.storeName)
                        .setText(R.id.tv_name, item.name)
                        .setGone(R.id.tv_storeName, item.storeName.isNotEmpty())
            }
        }
        commonAdapter.setOnItemClickListener { adapter, view, position ->
            val item = commonList[position]
            startActivity<WebViewActivity>("url" to item.link)
            // Stamps the entry with the click time and writes it to the database on a background
            // thread; the getCommon observer then redelivers the list.
            item.time = System.currentTimeMillis()
            thread { UserDB.getUserDB().businessDao().updateCommon(item) }
        }
        commonAdapter.setOnItemLongClickListener { adapter, view, position ->
            val popupMenu = PopupMenu(context, thisActivity.downView)
            val menu = popupMenu.menu
            menu.add(getPopupMenuTextColor(requireContext(), "删除"))
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setOnMenuItemClickListener {
                        // The row is deleted only in the database, and commonList changes once the
                        // observer delivers the shortened list.
                        thread { UserDB.getUserDB().businessDao().deleteCommon(commonList[position]) }
                        return@setOnMenuItemClickListener true
                    }
            popupMenu.show()

            return@setOnItemLongClickListener true
        }
        // Bound to the fragment's lifecycle, so updates stop when it is destroyed. A null list
        // leaves the adapter empty.
        UserDB.getUserDB().businessDao().getCommon().observe(this, Observer { list ->
            commonList.clear()
            if (list != null) {
                commonList.addAll(list)
            }
            commonAdapter.notifyDataSetChanged()
        })
        rv_common.adapter = commonAdapter
        rv_common.addItemDecoration(RecyclerViewDivider(requireContext(), drawableId = R.drawable.shape_divider))

        val toolbarMenu = toolbar_mainChat.menu
        if (toolbarMenu != null) {
            // The submenu has an empty title and shows as the add icon. Inside apply, item is the
            // submenu's own menu item, which is forced to show as an action.
            toolbarMenu.addSubMenu("").setIcon(R.drawable.ic_add_white).apply {
                add("加好友").setOnMenuItemClickListener {
                    startActivity<UserSearchOnlineActivity>()
                    // Returning false leaves the click unconsumed after the activity is started.
                    return@setOnMenuItemClickListener false
                }
                add("创建群组").setOnMenuItemClickListener {
                    startActivity<GroupCreateActivity>()
                    return@setOnMenuItemClickListener false
                }
                add("扫一扫").setOnMenuItemClickListener {
                    startActivityForResult<ScanCodeActivity>(START_SCAN_RESULT)
                    return@setOnMenuItemClickListener false
                }
                item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }

        tv_search.setOnClickListener(this)
        mainChatAdapter = MainChatAdapter(chatList, this@MainChatFragment)

        rv_chat.isNestedScrollingEnabled = false
        rv_chat.adapter = mainChatAdapter
        rv_chat.addItemDecoration(RecyclerViewDivider(requireContext()))

        val chatDao = UserDB.getUserDB().chatDao()
        // Each database emission replaces chatList and sorts it before the adapter refreshes; a
        // null list leaves the adapter empty.
        chatDao.getChat().observe(this, Observer { list ->
            chatList.clear()
            if (list != null) {
                chatList.addAll(list)
                sortList(chatList)
            }
            mainChatAdapter.refreshList()
        })

        srl_chat.autoRefresh()
        // On success, deleteChatNotIn first removes local rows whose lmid is missing from the
        // response, and insertChat then stores the response. The chat observer shows the result.
        // The complete callback skips finishing the refresh animation once the fragment is
        // detached.
        srl_chat.setOnRefreshListener { refreshLayout ->
            chatModel.getChatList(openId).subscribeOn(Schedulers.io()).request(complete = {
                if (isDetached) return@request
                srl_chat?.finishRefresh()
            }, success = {
                chatDao.deleteChatNotIn(it.map { it.lmid })
                chatDao.insertChat(it)
            })
        }

        mainChatAdapter.setOnItemClickListener { adapter, view, position ->
            val chatInfo = chatList[position]
            // Friend rows do nothing when friendOpenId is null. Service rows with a local value
            // run LocalInfo.execute instead of opening the service chat.
            when (chatInfo.type) {
                TYPE_FRIEND -> {
                    val friendOpenId = chatInfo.friendOpenId
                    if (friendOpenId != null) {
                        // The read call goes out only when numbers is above zero; the row's local
                        // count is not changed here.
                        if (chatInfo.numbers > 0) {
                            ChatModel().setChatRead(friendOpenId).request()
                        }
                        startActivityForResult<ChatSingleActivity>(START_CHAT_SINGLE_RESULT, "openId" to friendOpenId)
                    }

                }
                TYPE_GROUP -> startActivityForResult<ChatSingleActivity>(START_CHAT_GROUP_RESULT, "groupCode" to chatInfo.groupCode)
                TYPE_SERVICE -> {
                    if (chatInfo.numbers > 0) {
                        ChatModel().setLastMsgRead(chatInfo.lmid).request()
                    }
                    if (chatInfo.local != null) {
                        LocalInfo.execute(thisActivity, chatInfo.local)
                    } else {
                        startActivity<ChatServiceActivity>("serviceCode" to chatInfo.serviceCode)
                    }

                }
                else -> xyToast("TYPE_${chatInfo.type}")
            }
        }

        mainChatAdapter.setOnItemLongClickListener { adapter, view, position ->
            val chatInfo = chatList[position]
            val popupMenu = PopupMenu(requireContext(), thisActivity.downView)

            val menu = popupMenu.menu
            // Only istop equal to 1 counts as pinned; any other value shows the pin option.
            menu.add(getPopupMenuTextColor(requireContext(), if (chatInfo.istop == 1) "取消置顶" else "置顶"))
                .setOnMenuItemClickListener {
                    // Toggles 1 to 0 and any other value to 1. The local row is changed and
                    // resorted only after the server reports success, so a failed call leaves the
                    // order as it was.
                    val istop = if (chatInfo.istop == 1) 0 else 1

                    chatModel.setChatTop(chatInfo.lmid, istop, this@MainChatFragment).request(requireContext(), success = {
                        chatInfo.istop = istop
                        sortList(chatList)
                        mainChatAdapter.notifyDataSetChanged()
                    })

                    return@setOnMenuItemClickListener false
                }
            // The read option is added only for rows whose numbers is above zero.
            if (chatInfo.numbers > 0) {
                menu.add(getPopupMenuTextColor(requireContext(), "已读")).setOnMenuItemClickListener {
                    ChatModel().setLastMsgRead(chatInfo.lmid).request(requireContext())
                    return@setOnMenuItemClickListener false
                }
            }
            menu.add(getPopupMenuTextColor(requireContext(), "删除"))
                .setOnMenuItemClickListener {
                    // The row is looked up by lmid when the server answers, since the observer may
                    // have rebuilt chatList while the menu was open.
                    chatModel.deleteUserLastMsg(chatInfo.lmid, this@MainChatFragment).request(requireContext(), success = {
                        val index = chatList.indexOfFirst { it.lmid == chatInfo.lmid }
                        if (index >= 0) {
                            chatList.removeAt(index)
                            mainChatAdapter.notifyItemRemoved(index)
                        }
                    })
                    return@setOnMenuItemClickListener false
                }

            popupMenu.show()

            return@setOnItemLongClickListener true
        }
    }

    override fun onButtonClick(view: View) {
        // Only tv_search is handled; clicks from any other view id do nothing.
        when (view.id) {
            R.id.tv_search -> startActivity<UserSearchOnlineActivity>()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A chat result clears numbers on the first row whose non-empty friendOpenId equals the
        // returned friendId, then resorts and returns. A null or unmatched friendId changes
        // nothing.
        when (resultCode) {
            START_CHAT_SINGLE_RESULT -> {
                val friendId = data?.getStringExtra("friendId")
                for (i in chatList) {
                    if (!i.friendOpenId.isNullOrEmpty() && friendId == i.friendOpenId) {
                        i.numbers = 0
                        sortList(chatList)
                        mainChatAdapter.refreshList()
                        return
                    }
                }
            }
            // The scanned code is sent to qrLogin first, and the dialog appears only on success.
            // Both buttons reuse the qlid from that response, Cancel with qrcodeCancel and Login
            // with qrcodeSuccess.
            START_SCAN_RESULT -> if (data != null) {
                val qrCode = data.getStringExtra("qrCode")
                if (qrCode != null) {
                    val loginModel = LoginModel()
                    val lifecycle = activity as? BaseActivity
                    loginModel.qrLogin(qrCode, lifecycle).request(context, success = {
                        TextDialogBuilder(context).title("登录")
                                .message("您确定登录吗?")
                                .addButton("取消", SimpleDialogBtnClickListener { _, _ ->
                                    loginModel.qrcodeCancel(it.qlid, lifecycle).request(context, toastType = 1)
                                })
                                .addButton(SpanUtils().append("登录")
                                        .setForegroundColor(getColorRes(requireContext(), R.color.colorPrimary)).create(),
                                        SimpleDialogBtnClickListener { _, _ ->
                                            loginModel.qrcodeSuccess(it.qlid, lifecycle).request(context, toastType = 1)
                                        })
                                .show()
                    })
                }
            }
        }
    }

    /**
     * The message text is ignored; only the shared socketState is read. Views are touched inside
     * runOnUiThread because Android views must change on the main thread. A state outside the
     * three listed leaves the title as it was.
     */
    override fun onMessage(message: String) {
        activity!!.runOnUiThread {
            when (WebSocketSingle.socketState) {
                WebSocketSingle.SOCKET_STATE_ING -> {
                    tv_title.visibility = View.GONE
                    tv_state.text = "连接中···"
                }
                WebSocketSingle.SOCKET_STATE_FAIL -> {
                    tv_title.visibility = View.VISIBLE
                    tv_state.text = "(未连接)"
                }
                WebSocketSingle.SOCKET_STATE_SUCCESS -> {
                    tv_title.visibility = View.VISIBLE
                    tv_state.text = ""
                }
            }

        }
    }

    /**
     * 排序
     */
    internal fun sortList(chatList: ArrayList<ChatInfo>) {
        // The first sort orders the whole list by time, and the split keeps that order. The top
        // and other lists are then sorted again and joined. For example, A pinned at 10:00, B
        // unpinned at 12:00 and C pinned at 09:00 end as A, C, B.
        sortTimeList(chatList)

        chatTopList.clear()
        chatOtherList.clear()

        for (i in 0 until chatList.size) {
            if (chatList[i].istop == 1) {
                chatTopList.add(chatList[i])
            } else {
                chatOtherList.add(chatList[i])
            }
        }
        sortTimeList(chatTopList)
        sortTimeList(chatOtherList)

        chatList.clear()
        chatList.addAll(chatTopList)
        chatList.addAll(chatOtherList)
    }

    private fun sortTimeList(chatList: ArrayList<ChatInfo>) {
        // Newest first: a larger parsed time sorts earlier. Equal times return 0, and
        // Collections.sort is stable, so their earlier order is kept.
        Collections.sort(chatList) { s1, s2 ->
            when {
                TimeUtils.string2Millis(s1.time) < TimeUtils.string2Millis(s2.time) -> 1
                TimeUtils.string2Millis(s1.time) == TimeUtils.string2Millis(s2.time) -> 0
                else -> -1
            }
        }
    }
}
