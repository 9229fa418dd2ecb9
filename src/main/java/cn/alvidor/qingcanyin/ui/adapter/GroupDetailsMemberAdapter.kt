/*
 * Binds group members to detail cells with an avatar and a display name. Any member with ucode 0
 * is drawn as an "invite" cell with a drawable instead of a user. refreshList collects the openids
 * of the real members for CacheUtils.getUsers and redraws the whole list. Each index that the
 * lookup reports is then redrawn as a single cell.
 */
package cn.alvidor.qingcanyin.ui.adapter

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.GroupMemberInfo
import cn.alvidor.qingcanyin.utils.CacheUtils
import cn.alvidor.qingcanyin.utils.ConstUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GroupDetailsMemberAdapter(members: List<GroupMemberInfo>)
    : BaseQuickAdapter<GroupMemberInfo, BaseViewHolder>(R.layout.group_item_details_member, members) {
    override fun convert(helper: BaseViewHolder?, item: GroupMemberInfo?) {
        val holder = helper ?: return
        item ?: return
        // ucode 0 marks the trailing "invite" entry
        val iconUrl: Any = if (item.ucode != 0) "${item.iconUrl ?: ""}_128" else R.drawable.ic_add_gray
        // Real members load iconUrl plus "_128", so "u" becomes "u_128" and a null iconUrl becomes
        // "_128"; the invite entry loads the drawable resource.
        Glide.with(mContext).load(iconUrl).apply(ConstUtils.userRequestOptions).into(holder.getView(R.id.iv_icon))
        val name = if (item.ucode != 0){
            // A non-empty group nickname wins over the account nickname.
            if (item.groupNickname.isNullOrEmpty()) item.nickname else item.groupNickname
        } else {
            "邀请"
        }
        holder.setText(R.id.tv_name, name)
    }

    /**
     * The full redraw runs right after the lookup starts; each index that the callback reports
     * redraws one cell.
     */
    fun refreshList(){
        val intentUserList = ArrayList<String>()
        data.filter { it.ucode != 0 }.forEach { intentUserList.add(it.openid) }

        CacheUtils.getUsers(intentUserList){ index -> notifyItemChanged(index) }
        notifyDataSetChanged()
    }
}
