/*
 * One chat message shown as a list item in a multi-layout adapter: getItemType returns userType,
 * and that value selects a layout from the TYPE_ constants. The no-argument constructor leaves
 * every field null or zero. The two secondary constructors fill either a received message, which
 * carries filepath, or a sent message, which carries sendStatus.
 */
package cn.alvidor.qingcanyin.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

class ChatSingleInfo() : BaseInfo(), MultiItemEntity {

    //messageid  消息Id
    var messageid: String? = null//消息id

    //type   消息类型  好友-friend，群聊-group，商家-service
    var type: String? = null//消息类型

    //openid  当前账号用户Id
    var openid: String? = null//当前账号用户Id

    //friendopenid   要发送好友的id
    var friendopenid: String? = null  //好友id

    var voiceTime: Long = 0//语音时长

    var userType: Int = 0//收到的消息类型

    var videofile: String? = null//视频链接
    var name: String? = null//用户昵称
    var message: String? = null//文件名:文本内容
    var iconUrl: String? = null//用户头像
    var ctime: String? = null//时间

    var sendStatus: Int = 0//发送状态
    var filepath: String? = null//图片，音频路径
    var picture: String? = null//缩略图路径


    //---------------------------用于多种布局-----------
    companion object {
        /**
         * Sender types run 0 to 3 and receiver types 4 to 7. Audio and image swap order between
         * the groups: sender audio is 1 and image 2, while receiver image is 5 and audio 6.
         */
        val TYPE_SENDER_TEXT = 0
        var TYPE_SENDER_AUDIO = 1
        var TYPE_SENDER_IMAGE = 2
        var TYPE_SENDER_VIDEO = 3
        var TYPE_RECEIVER_TEXT = 4
        var TYPE_RECEIVER_IMAGE = 5
        var TYPE_RECEIVER_AUDIO = 6
        var TYPE_RECEIVER_VIDEO = 7
    }

    //--------------------------------作为收到的聊天对象--------------
    constructor(name: String, message: String?, filepath: String?, iconUrl: String, ctime: String, userType: Int) :
            this() {
        // A received message keeps sendStatus at 0.
        this.name = name
        this.message = message
        this.iconUrl = iconUrl
        this.ctime = ctime
        this.userType = userType
        this.filepath = filepath
    }


    //--------------------------------作为发送的聊天对象--------------
    constructor(name: String, message: String, iconUrl: String, ctime: String, userType: Int, sendStatus: Int) :
            this() {
        // A sent message keeps filepath null.
        this.name = name
        this.message = message
        this.iconUrl = iconUrl
        this.ctime = ctime
        this.userType = userType
        this.sendStatus = sendStatus
    }


    //---------------------------用于多种布局-----------
    override fun getItemType(): Int {
        // For example, userType 4 picks the receiver text layout.
        return userType
    }
}
