/*
 * Message record pairing sender and receiver openids with status, time and nested content.
 */
package cn.alvidor.qingcanyin.entity

/**

 * 发送给朋友的信息
 */

class SendToFriendInfo : BaseInfo() {
    var messageid: Int = 0
    var openid: String? = null
    var friendopenid: String? = null
    var type: Int = 0
    var status: Int = 0
    var content: ContentBean? = null
    var ctime: String? = null

    /**
     * Nested content with its own type and text.
     */
    class ContentBean {
        var type: String? = null
        var text: String? = null
    }
}
