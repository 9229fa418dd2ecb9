/*
 * Maps a chat message to its msgId rendered as a string, usable wherever a Function1 is expected.
 */
package cn.alvidor.qingcanyin.ui.activity

import cn.alvidor.qingcanyin.entity.message.MessageInfo

internal object ChatReadMsgIdMapper :
    Function1<MessageInfo, String> {
    override fun invoke(it: MessageInfo): String {
        return it.msgId.toString()
    }
}
