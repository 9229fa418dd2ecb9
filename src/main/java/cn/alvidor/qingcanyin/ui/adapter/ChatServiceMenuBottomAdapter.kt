/*
 * Binds each bottom menu entry of a service chat to a row that shows its title and an action icon.
 */
package cn.alvidor.qingcanyin.ui.adapter

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.ServiceInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ChatServiceMenuBottomAdapter(data: MutableList<ServiceInfo.MenuBottom>)
    : BaseQuickAdapter<ServiceInfo.MenuBottom, BaseViewHolder>(R.layout.chat_item_service_menu_bottom, data) {
    override fun convert(helper: BaseViewHolder?, item: ServiceInfo.MenuBottom?) {
        helper ?: return
        item ?: return
        // The action icon is visible only when the entry carries a non-null menu.
        helper.setText(R.id.tv_title, item.title)
                .setVisible(R.id.iv_action, item.menu != null)
    }
}
