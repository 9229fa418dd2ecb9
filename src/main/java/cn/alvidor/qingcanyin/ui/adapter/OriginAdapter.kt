/*
 * Binds OriginInfo rows that show either a person or a folder. A non-zero ucode marks a person,
 * drawn with nickname and a Glide avatar on a white tile. Otherwise the row is a folder, drawn
 * with zname, a fixed folder icon and a grey tile.
 */
package cn.alvidor.qingcanyin.ui.adapter

import android.graphics.Color

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.zt.common.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OriginAdapter(list: MutableList<OriginInfo>) : BaseQuickAdapter<OriginInfo, BaseViewHolder>(R.layout.main_item_address_origin, list) {
    override fun convert(helper: BaseViewHolder?, item: OriginInfo?) {
        if (helper == null || item == null)
            return
        val ivIcon = helper.getView<ImageView>(R.id.iv_icon)
        // The tile colour is set in both branches, so a recycled view never keeps the other kind's
        // background.
        if (item.ucode != 0) {
            helper.setText(R.id.tv_name, item.nickname)
            Glide.with(mContext).load(item.iconurl).apply(ConstUtils.userRequestOptions).into(ivIcon)
            ivIcon.commonViewDelegate.setBackgroundColor(Color.WHITE)
        } else {
            // A null zname is shown as blank text.
            helper.setText(R.id.tv_name, item.zname ?: "")
            ivIcon.setImageResource(R.drawable.ic_folder_primary)
            ivIcon.commonViewDelegate.setBackgroundColor(Color.parseColor("#dddddd"))
        }
    }
}
