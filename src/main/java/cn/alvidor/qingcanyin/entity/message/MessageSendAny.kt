/*
 * Same type-and-payload pair as MessageSend, but data is untyped, so any object can be placed in
 * it.
 */
package cn.alvidor.qingcanyin.entity.message

import cn.alvidor.qingcanyin.entity.BaseInfo

class MessageSendAny : BaseInfo() {
    var type: String? = null //	string	消息类型	text：文本、picture：图片、audio：音频、video：视频、file：文件、location：位置、custom：自定义类型、tip：结构化提示、imageText：图文、imagesText：图文列表、card卡片:、apply请求应用:
    var data: Any? = null  //	obj	消息数据

}
