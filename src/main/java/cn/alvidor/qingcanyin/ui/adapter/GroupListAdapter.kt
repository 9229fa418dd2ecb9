/*
 * Lists groups as rows with a group icon and name, using the group request options. refreshList
 * hands the whole data list to CacheUtils.getGroupList and redraws the list, and each index the
 * lookup reports redraws one row.
 */
package cn.alvidor.qingcanyin.ui.adapter

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.utils.CacheUtils
import cn.alvidor.qingcanyin.utils.ConstUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GroupListAdapter(list: MutableList<GroupInfo>)
    : BaseQuickAdapter<GroupInfo, BaseViewHolder>(R.layout.main_item_address_group, list) {
    override fun convert(helper: BaseViewHolder?, item: GroupInfo?) {
        helper ?: return
        item ?: return
        Glide.with(mContext).load(item.groupIcon).apply(ConstUtils.groupRequestOptions).into(helper.getView(R.id.iv_icon))
        helper.setText(R.id.tv_name, item.groupName)
    }

    /**
     * The full redraw follows the lookup call at once; the callback's index is used as this
     * adapter's position.
     */
    fun refreshList(){
        CacheUtils.getGroupList(data){ index -> notifyItemChanged(index) }
        notifyDataSetChanged()
    }
}
