/*
 * Jumps to the newest messages: hides the new-message hint, resets the unread count to zero,
 * scrolls the chat list to its last item, then reports the messages as read.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.ui.adapter.ChatMessageAdapter

internal class JumpToNewMessagesRunnable(
    private val adapter: ChatMessageAdapter,
    private val activity: ChatSingleActivity
) : Runnable {
    override fun run() {
        activity.findViewById<TextView>(R.id.tv_new_message).visibility = View.GONE
        activity.unReadMsg = 0
        activity.findViewById<RecyclerView>(R.id.rv_chat_single)
            .scrollToPosition(adapter.itemCount - 1)
        activity.chatRead()
    }
}
