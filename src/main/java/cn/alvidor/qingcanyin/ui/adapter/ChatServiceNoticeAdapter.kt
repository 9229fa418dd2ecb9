/*
 * Binds each top advert entry of a service chat to a notice cell that shows only its icon image,
 * loaded by Glide.
 */
package cn.alvidor.qingcanyin.ui.adapter

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.ServiceInfo
import cn.alvidor.qingcanyin.utils.ConstUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ChatServiceNoticeAdapter(data: MutableList<ServiceInfo.AdvTop>)
    : BaseQuickAdapter<ServiceInfo.AdvTop, BaseViewHolder>(R.layout.chat_item_service_notice, data) {
    override fun convert(helper: BaseViewHolder?, item: ServiceInfo.AdvTop?) {
        val holder = helper ?: return
        val advTop = item ?: return
        // A null icon is sent as an empty string, so the image view is still handled by the user
        // request options.
        Glide.with(mContext).load(advTop.icon?:"").apply(ConstUtils.userRequestOptions).into(holder.getView(R.id.iv_img))
    }
}
