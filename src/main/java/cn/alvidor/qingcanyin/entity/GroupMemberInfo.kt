package cn.alvidor.qingcanyin.entity

import com.google.gson.annotations.SerializedName

/**
 * 群 成员信息 Info
 */
class GroupMemberInfo : UserInfo() {
    /**
     * Nullable, unlike ctime, so a missing group nickname stays null rather than becoming an empty
     * string.
     */
    @SerializedName("groupnickname")
    var groupNickname: String? = null           // 在群 内昵称

    var ctime: String = ""                      // 入群时间
}
