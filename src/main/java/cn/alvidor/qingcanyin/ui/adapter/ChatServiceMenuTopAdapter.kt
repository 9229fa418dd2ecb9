/*
 * Binds each top menu entry of a service chat to a cell with its title and an icon loaded by Glide
 * with the shared user request options.
 */
package cn.alvidor.qingcanyin.ui.adapter

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.ServiceInfo
import cn.alvidor.qingcanyin.utils.ConstUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ChatServiceMenuTopAdapter(data: MutableList<ServiceInfo.MenuTop>)
    : BaseQuickAdapter<ServiceInfo.MenuTop, BaseViewHolder>(R.layout.chat_item_service_menu_top, data) {
    override fun convert(helper: BaseViewHolder?, item: ServiceInfo.MenuTop?) {
        val holder = helper ?: return
        val menuTop = item ?: return
        holder.setText(R.id.tv_text, menuTop.title)
        // A null icon is passed to Glide as an empty string, so the request still goes through the
        // user request options.
        Glide.with(mContext).load(menuTop.icon?:"").apply(ConstUtils.userRequestOptions).into(holder.getView(R.id.iv_icon))
    }
}
