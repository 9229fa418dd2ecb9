/*
 * Binds ChatInfo records to rows of a draggable chat list. convert sets the row background from
 * the pinned flag, then the decoded message, a relative time and an unread badge. It then resolves
 * the name and avatar by chat type through DataUtils and loads the avatar with Glide. Each holder
 * owns one badge, styled once, so binding only changes its number. refreshList lets CacheUtils
 * notify single rows, then redraws every row.
 */
package cn.alvidor.qingcanyin.ui.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.ChatInfo
import cn.alvidor.qingcanyin.ui.fragment.BaseFragment
import cn.alvidor.qingcanyin.urlDecode
import cn.alvidor.qingcanyin.utils.CacheUtils
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.utils.DataUtils

import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * 聊天主列表数据适配器
 */
class MainChatAdapter(data: ArrayList<ChatInfo>, private val lifecycle: BaseFragment) : BaseItemDraggableAdapter<ChatInfo, MainChatAdapter.ViewHolder>(R.layout.main_item_chat, data) {

    override fun convert(helper: ViewHolder?, item: ChatInfo?) {
        if (helper == null || item == null)
            return
        val rlItem = helper.getView<RelativeLayout>(R.id.rl_item)
        if (item.istop == 1) { // 置顶
            rlItem.setBackgroundResource(R.drawable.selector_bg_gray)
        } else {
            rlItem.setBackgroundResource(R.drawable.selector_bg_transparent)
        }
        helper.setText(R.id.tv_message, item.content.urlDecode())
                .setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item.time))

        // QBadgeView draws a bare dot for a negative number and hides the badge for 0: dot=1 with
        // numbers=3 gives -1, a dot; dot=0 with numbers=3 gives 3; dot=1 with numbers=0 gives 0,
        // hidden.
        helper.badge.setBadgeNumber(if (item.dot == 1 && item.numbers > 0) -1 else item.numbers)

        var icon: String? = null
        var name: String? = null
        // User options stay in force for service chats and unknown types, and only groups switch.
        // An unknown type leaves name and icon null.
        var requestOptions = ConstUtils.userRequestOptions
        when {
            item.type == ChatInfo.Type.FRIEND.type -> { // 个人
                requestOptions = ConstUtils.userRequestOptions
                // A null friendOpenId skips the lookup, so the name stays null.
                val userInfo = item.friendOpenId?.let { DataUtils.getUserInfo(it) }
                if (userInfo != null) {
                    icon = userInfo.iconUrl
                    name = userInfo.nickname
                }
            }
            item.type == ChatInfo.Type.GROUP.type -> { // 群组
                requestOptions = ConstUtils.groupRequestOptions
                val groupInfo = DataUtils.getGroupInfo(item.groupCode)
                if (groupInfo != null) {
                    icon = groupInfo.groupIcon
                    name = groupInfo.groupName
                }
            }
            item.type == ChatInfo.Type.SERVICE.type -> { // 服务号
                val serviceInfo = DataUtils.getServiceInfo(item.serviceCode)
                if (serviceInfo != null) {
                    icon = serviceInfo.saicon
                    name = serviceInfo.saname
                }
            }
        }
        helper.setText(R.id.tv_name, name)
        Glide.with(mContext).load(icon ?: "").apply(requestOptions).into(helper.getView<ImageView>(R.id.iv_icon))
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The badge is attached to the message text once per holder, and every rebind reuses it.
         */
        var badge: Badge = QBadgeView(itemView.context).bindTarget(getView(R.id.tv_message))

        init {
            badge.setBadgeGravity(Gravity.CENTER_VERTICAL or Gravity.END)
            badge.setBadgeTextColor(Color.WHITE)
            badge.setBadgeBackgroundColor(Color.RED)
        }
    }

    /**
     * 刷新聊天列表
     */
    fun refreshList() {
        // Each value the callback passes is notified as a row position. The full redraw below runs
        // as soon as getChatList returns, whether or not the callback has fired yet.
        CacheUtils.getChatList(data) {
            notifyItemChanged(it)
        }
        notifyDataSetChanged()
    }
}
