/*
 * Lists group members in the address-group row layout with an avatar and a display name.
 * refreshList asks CacheUtils.getUsers for the openids of members whose ucode is not 0 and redraws
 * the list. Each index the lookup reports then redraws a single row.
 */
package cn.alvidor.qingcanyin.ui.adapter

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.GroupMemberInfo
import cn.alvidor.qingcanyin.utils.CacheUtils
import cn.alvidor.qingcanyin.utils.ConstUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GroupMemberListAdapter(list: MutableList<GroupMemberInfo>)
    : BaseQuickAdapter<GroupMemberInfo, BaseViewHolder>(R.layout.main_item_address_group, list) {
    override fun convert(helper: BaseViewHolder?, item: GroupMemberInfo?) {
        helper ?: return
        item ?: return
        Glide.with(mContext).load(item.iconUrl?:"").apply(ConstUtils.userRequestOptions).into(helper.getView(R.id.iv_icon))
        // A null or empty group nickname falls back to the account nickname.
        helper.setText(R.id.tv_name, if (item.groupNickname.isNullOrEmpty()) item.nickname else item.groupNickname)
    }

    /**
     * Members with ucode 0 are left out of the lookup, but they stay in the list and are still
     * drawn.
     */
    fun refreshList(){
        val intentUserList = ArrayList<String>()
        data.filter { it.ucode != 0 }.forEach { intentUserList.add(it.openid) }

        CacheUtils.getUsers(intentUserList){ index -> notifyItemChanged(index) }
        notifyDataSetChanged()
    }
}
