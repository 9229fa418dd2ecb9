/*
 * Video payload: fileKey, duration, fileSize (both numbers default 0) and filePath.
 */
package cn.alvidor.qingcanyin.entity.message

// 视频消息
class MsgDataVideo : MsgDataInfo() {
    var fileKey: String? = null
    var duration: Int = 0
    var fileSize: Long = 0
    var filePath: String? = null // 视频地址
}
