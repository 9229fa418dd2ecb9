/*
 * Audio payload: a nullable fileKey and an Int duration defaulting to 0.
 */
package cn.alvidor.qingcanyin.entity.message

class MsgDataAudio : MsgDataInfo() {
    var fileKey: String? = null
    var duration: Int = 0
}
