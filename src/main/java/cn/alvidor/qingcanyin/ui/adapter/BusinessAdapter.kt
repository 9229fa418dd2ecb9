/*
 * Binds each BusinessInfo to an item_business_store row, loading its logo into the icon view with
 * Glide and showing its bname as the row name.
 */
package cn.alvidor.qingcanyin.ui.adapter

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.BusinessInfo
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BusinessAdapter (businessList: List<BusinessInfo>)
    : BaseQuickAdapter<BusinessInfo, BaseViewHolder>(R.layout.item_business_store, businessList){

    override fun convert(helper: BaseViewHolder?, item: BusinessInfo?) {
        // A null holder or item leaves the row unbound.
        helper?.let{ item?.let { info ->
            Glide.with(mContext).load(info.logo).into(it.getView(R.id.iv_icon))
            it.setText(R.id.tv_name, info.bname)
        } }
    }
}
