/*
 * Picture message payload: file key plus the image's width and height.
 */
package cn.alvidor.qingcanyin.entity.message

// 图片消息
class MsgDataPicture : MsgDataInfo() {
    var fileKey: String? = null
    var width: Float = 0f
    var height: Float = 0f
}
