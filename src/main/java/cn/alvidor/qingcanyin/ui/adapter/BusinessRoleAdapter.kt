/*
 * Binds each BusinessInfo to an item_business_store row, like a plain business row but also
 * filling the role text view.
 */
package cn.alvidor.qingcanyin.ui.adapter

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.BusinessInfo
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BusinessRoleAdapter (businessList: List<BusinessInfo>)
    : BaseQuickAdapter<BusinessInfo, BaseViewHolder>(R.layout.item_business_store, businessList){
    override fun convert(helper: BaseViewHolder?, item: BusinessInfo?) {
        helper?.let{ item?.let { info ->
            Glide.with(mContext).load(info.logo).into(it.getView(R.id.iv_icon))
            it.setText(R.id.tv_name, info.bname)
                    .setText(R.id.tv_role, info.role.joinToString())
                    .setGone(R.id.tv_role, true)
        } }
    }
}
