/*
 * Represents one chat message row for a multi-type list, where getItemType turns the type string
 * into the ordinal of MessageType. A null or unknown type does more than return a fallback.
 * getErrorType rewrites the message in place into a tip that carries an error text, so every later
 * read sees a tip. getShowText builds a one-line preview: the coloured sender or group name, then
 * a short text chosen by type. sendState and sendSchedule fulfil MessageLocalExtend.
 */
package cn.alvidor.qingcanyin.entity.message

import android.graphics.Color
import android.text.SpannableStringBuilder

import cn.alvidor.qingcanyin.urlDecode
import cn.alvidor.qingcanyin.entity.BaseInfo
import cn.alvidor.qingcanyin.utils.DataUtils

import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.entity.MultiItemEntity

import java.util.Locale

class MessageInfo : BaseInfo(), MultiItemEntity, MessageLocalExtend {

    var msgId: Int = 0//	number	消息ID
    var readCount: Int = 0//	number	消息已读人数
    var sendOpenId: String? = null //		string	发送人ID
    var friendOpenId: String? = null //		string	接收人ID
    var groupCode: Int = 0 //		number	群ID
    var serviceCode: Int = 0  //		number	服务号ID
    var type: String? = null //		string	消息类型	text：文本、picture：图片、audio：音频、video：视频、file：文件、location：位置、custom：自定义类型、tip：结构化提示、imageText：图文、imagesText：图文列表、card卡片:、apply请求应用:
    var data: MessageData? = null //		obj	消息数据			N
    /**
     * Set when the object is created, so a message with no time from any other source shows its
     * creation time.
     */
    var time: String = TimeUtils.getNowString() //	string	发送时间			N
    var isRead: Int = 0  //		number	是否已读* 0未读 1已读	0 未读/1已读		N
    var isAllRead: Int = 0  //		number	是否群消息全已读* 0未读 1已读	0未读/1已读		N

    override var sendState: Int = 1  //发送状态， 0 发送中 1 正常 2 失败
    override var sendSchedule: Double = 0.0  //发送进度
    /**
     * For example, "imageText" maps to IMAGE_TEXT and returns 7. A type such as "sticker" becomes
     * "STICKER", which makes valueOf throw, so the call returns 0 and also rewrites type and data.
     */
    override fun getItemType(): Int {
            return if (type == null) {
                getErrorType()
            } else try {
                MessageType.valueOf(getTypeEnumName(type!!)).ordinal
            } catch (e: Exception) {
                e.printStackTrace()
                getErrorType()
            }
        }

    /**
     * The ordinals are used as list item view types, so reordering the entries changes the number
     * each message kind maps to.
     */
    enum class MessageType(val type: String) {
        TIP("tip"),
        TEXT("text"),
        PICTURE("picture"),
        AUDIO("audio"),
        VIDEO("video"),
        FILE("file"),
        LOCATION("location"),
        IMAGE_TEXT("imageText"),
        IMAGES_TEXT("imagesText"),
        CARD("card"),
        APPLY("apply"),
        CUSTOM("custom")
    }

    private fun getErrorType(): Int {
        type = MessageType.TIP.type
        data = MessageData().also {
            it.text = "消息接收异常，请更新后重试！"
        }
        return MessageType.TIP.ordinal
    }


    /**
     * Types without their own branch, such as apply, imageText and custom, show a generic
     * new-message label. The prefix uses the group name when groupCode is non-zero, otherwise the
     * friend's nickname, otherwise an empty string. The colon is still appended, so an unknown
     * sender previews as ":text".
     */
    fun getShowText(): SpannableStringBuilder {
        var itemText = when (type) {
            MessageType.TIP.type -> data?.toTip()?.text ?: ""
            MessageType.PICTURE.type -> "[图片]"
            MessageType.AUDIO.type -> "[语音]"
            MessageType.VIDEO.type -> "[视频]"
            MessageType.FILE.type -> "[文件]"
            MessageType.LOCATION.type -> "[位置]"
            MessageType.TEXT.type -> {
                urlDecode(data?.toText()?.text)
            }
            MessageType.CARD.type -> data?.toCard()?.content ?: ""
            else -> "新消息"
        }
        val str = if (groupCode != 0) {
            DataUtils.getGroupInfo(groupCode)?.groupName ?: ""
        } else if (null != friendOpenId) {
            DataUtils.getUserInfo(friendOpenId!!)?.nickname ?: ""
        } else {
            ""
        }
        return SpanUtils().append("$str:").setForegroundColor(Color.parseColor("#4691F7")).append(itemText).create()
    }

    companion object {
        /**
         * Explicit branches are needed because uppercasing "imageText" would give "IMAGETEXT",
         * which matches no entry.
         */
        fun getTypeEnumName(type: String): String {
            return if (type == MessageType.IMAGE_TEXT.type) {
                "IMAGE_TEXT"
            } else if (type == MessageType.IMAGES_TEXT.type) {
                "IMAGES_TEXT"
            } else {
                // Other kinds are single words, e.g. "audio" -> AUDIO, in any device locale.
                type.toUpperCase(Locale.ROOT)
            }
        }
    }
}
