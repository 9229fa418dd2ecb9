/*
 * Binds UserInfo rows to a contact list, showing a nickname and a Glide avatar. A row whose own
 * nickname is null falls back to the DataUtils record for its openid. refreshList hands the list
 * to CacheUtils, notifies single rows from its callback and then redraws all rows.
 */
package cn.alvidor.qingcanyin.ui.adapter

import android.widget.ImageView

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.utils.CacheUtils
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.utils.DataUtils

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UserListAdapter(list: List<UserInfo>) : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.main_item_address_contact, list) {
    override fun convert(helper: BaseViewHolder?, item: UserInfo?) {
        if (helper == null || item == null)
            return
        var userInfo: UserInfo? = item
        var name: String? = item.nickname
        var iconUrl: String? = item.iconUrl
        // Only a null nickname triggers the lookup. If the lookup finds nothing, the name stays
        // null and the item's own iconUrl is kept.
        if (name == null) {
            userInfo = DataUtils.getUserInfo(item.openid)
            if (userInfo != null) {
                name = userInfo.nickname
                iconUrl = userInfo.iconUrl
            }
        }
        Glide.with(mContext).load(iconUrl).apply(ConstUtils.userRequestOptions).into(helper.getView<ImageView>(R.id.iv_icon))
        helper.setText(R.id.tv_name, name)
    }

    fun refreshList() {
        // Callback values are notified as row positions, and the full redraw follows right after
        // getUserList returns.
        CacheUtils.getUserList(data) {
            notifyItemChanged(it)
        }
        notifyDataSetChanged()
    }
}
