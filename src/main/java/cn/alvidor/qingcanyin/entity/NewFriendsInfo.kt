package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * 新朋友 列表 Info
 */
@Entity(tableName = "ApplyInfo")
class NewFriendsInfo : BaseInfo() {
    /**
     * The entity is stored in table "ApplyInfo", not "NewFriendsInfo", so queries must use that
     * name.
     */
    @PrimaryKey
    var id: Int = 0                     // id
    /**
     * A type value of 4 or 5 relates to a group, and then applyGroupCode names the group.
     */
    var type: Int = 0                   // 类型 2=被邀请加好友,3=申请加好友,4=被邀请入群,5=申请入群
    var remarks: String = ""            // 申请人附加信息
    /**
     * Defaults to 1 (unhandled) when the JSON omits the status.
     */
    var status: Int = 1                 // 状态 1=未处理,2=接受,3=拒绝
    @SerializedName("ctime")
    var cTime: String = ""              // 创建时间
    var openid: String = ""             // 好友 openId

    @SerializedName("applygroupcode")
    var applyGroupCode: Int = 0         // 入群申请 对应的 群编号

    @SerializedName("applyopenid")
    var applyOpenid: String = ""        // 申请人 openid
}
