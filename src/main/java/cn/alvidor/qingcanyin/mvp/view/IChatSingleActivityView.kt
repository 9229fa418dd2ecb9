/*
 * Callbacks a single chat screen implements to receive pages of friend messages, incoming
 * messages, message recall and group read-state updates, and item refreshes by position.
 */
package cn.alvidor.qingcanyin.mvp.view

import cn.alvidor.qingcanyin.entity.message.MessageInfo

interface IChatSingleActivityView : IView {
    fun getFriendListSuccess(list: ArrayList<MessageInfo>, position: Int, hasMore: Boolean)
    fun getFriendSendMessage(messageInfo: MessageInfo, friendOpenId: String?, groupCodeI: Int)
    fun setFriendListState()
    fun setFriendMessageBack(msgId: Int)
    fun refreshItem(position: Int)
    fun notifyChatSingleItem(position: Int)
    fun setGroupMessageState(msgId: Int, readCount: Int, allRead: Int)
}
