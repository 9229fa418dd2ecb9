/*
 * Location message payload: longitude, latitude and a place name.
 */
package cn.alvidor.qingcanyin.entity.message

// 位置消息
class MsgDataLocation : MsgDataInfo() {
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    var name: String? = null
}
