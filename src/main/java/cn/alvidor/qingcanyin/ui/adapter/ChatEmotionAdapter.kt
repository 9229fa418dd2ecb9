/*
 * Shows each string of the list as the text of one chat_item_emotion cell, one emotion per cell.
 */
package cn.alvidor.qingcanyin.ui.adapter

import android.widget.TextView
import cn.alvidor.qingcanyin.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ChatEmotionAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.chat_item_emotion, data) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        // A null holder or item leaves the cell unbound.
        helper ?: return
        item ?: return
        val tvEmotion = helper.getView<TextView>(R.id.tv_emotion)
        tvEmotion.text = item
    }
}
