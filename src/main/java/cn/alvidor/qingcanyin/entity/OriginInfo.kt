package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity

/**
 * 通讯录 Info
 */
@Entity(tableName = "OriginInfo", primaryKeys = ["sid", "puoid", "openid", "uoid"])
class OriginInfo : BaseInfo() {
    var fuoid: Int = 0                  // 上级 openOrganzationId
    var uoid: Int = 0                   // organzationId
    var nickname: String? = null        // 昵称
    var iconurl: String? = null         // 头像
    var zname: String? = null           // 职位
    var sid: Int = 0
    var puoid: Int = 0                  // parent openOrganzationId
    var ordering: Int = 0               // 排序
    /**
     * Departments (0) and employees (1) share this one table.
     */
    var status: Int = 0                 // 1: 为员工 0: 为部门
    var ucode: Int = 0                  // 成员 UserCode

    var openid: String = ""             // 绑定的 openId
    /**
     * Nested children from the JSON; List is not a Room column type without a converter.
     */
    var userList: List<OriginInfo>? = null
}
