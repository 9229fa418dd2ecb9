/*
 * Chat service screen callbacks for service info and message lists; null defaults let callers
 * signal completion without data.
 */
package cn.alvidor.qingcanyin.mvp.view

import cn.alvidor.qingcanyin.entity.ServiceInfo
import cn.alvidor.qingcanyin.entity.message.MessageInfo

interface IChatServiceActivityView : IView {
    fun getInfoComplete(info: ServiceInfo? = null)
    fun refreshMessageComplete(list: List<MessageInfo>? = null)
    fun getMessageComplete(list: List<MessageInfo>? = null)
}
