/*
 * Room table ChatInfo, one conversation summary per lmid; the JSON field ctime fills time through
 * Gson's SerializedName.
 */
package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = "ChatInfo")
class ChatInfo : BaseInfo() {

    @PrimaryKey
    var lmid: Int = 0
    var numbers: Int = 0//未读消息条数
    var dot: Int = 0//是否显示红点
    var friendOpenId: String? = null//好友id
    var groupCode: Int = 0//群id
    var serviceCode: Int = 0//对话商家id
    var type: String? = null//类型friend,service,group
    var istop: Int = 0//是否置顶
    @SerializedName("ctime")
    var time: String? = null//时间
    var content: String? = null//消息内容
    var local: LocalInfo? = null//本地信息

    /**
     * Lists the strings expected in type, but type itself stays a plain nullable String, so values
     * outside these three are not rejected.
     */
    enum class Type(var type: String) {
        FRIEND("friend"),
        GROUP("group"),
        SERVICE("service")
    }
}
