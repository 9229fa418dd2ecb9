/*
 * Scrolls the chat list to its last item, the position being itemCount minus one read when the
 * runnable runs.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.support.v7.widget.RecyclerView

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.ui.adapter.ChatMessageAdapter

internal class MoveListLastRunnable(
    private val adapter: ChatMessageAdapter,
    private val activity: ChatSingleActivity
) : Runnable {
    override fun run() {
        activity.findViewById<RecyclerView>(R.id.rv_chat_single)
            .scrollToPosition(adapter.itemCount - 1)
    }

}
