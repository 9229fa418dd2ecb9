/*
 * Room entity and Gson model for one group's profile, with groupCode as the primary key and
 * lowercase JSON keys mapped onto camel-case properties through @SerializedName. The Int settings
 * hold small numeric codes, and the permission and message settings default to 1.
 */
package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * 群资料 Info
 */
@Entity(tableName = "GroupInfo")
class GroupInfo : BaseInfo() {
    @SerializedName("groupcode")
    @PrimaryKey
    var groupCode: Int = 0              // 群组 编号

    @SerializedName("ingroup")
    var inGroup: Int = 0                // 成员是否在群内（0=不在群内,1=群内）

    @SerializedName("istop")
    var top: Int = 0                    // 是否置顶 0=不置顶,1=置顶

    @SerializedName("usernumber")
    var userNumber: Int = 0             // 群组内 成员数量

    @SerializedName("groupicon")
    var groupIcon: String = ""          // 群头像

    /**
     * Reading an empty description returns placeholder text instead. Gson reads and sets the
     * backing field, bypassing this getter, so serialized output keeps the empty string.
     */
    @SerializedName("groupdesc")
    var groupDescription: String = ""
        get() = if (field.isEmpty()) "群主很懒，还没填写任何信息" else field      // 群简介

    @SerializedName("groupname")
    var groupName: String = ""          // 群名字

    @SerializedName("groupplustype")
    var groupPlusType: Int = 1          // 允许非群主加人 1=允许,2=不允许

    @SerializedName("groupinvitetype")
    var groupInviteType: Int = 1        // 群聊邀请确认 1=自动通过,2=需要管理员确认

    @SerializedName("groupautotype")
    var groupAutoType: Int = 1          // 自动同意成员 1=自动通过,2=需要群主同意

    @SerializedName("ctime")
    var cTime: String = ""              // 创建时间

    @SerializedName("createuid")
    var createOpenId: String = ""       // 群组 创建者 openid

    @SerializedName("messagemodel")
    var messageModel: Int = 1           // 消息模式 1=允许,2=不允许
}
