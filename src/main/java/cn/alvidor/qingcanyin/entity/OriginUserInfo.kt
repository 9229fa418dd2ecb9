/*
 * Room-stored user record whose rows are keyed jointly by sid, puoid and openid.
 */
package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity

/**

 * 全局数据:原始用户信息
 */
@Entity(tableName = "OriginUserInfo", primaryKeys = ["sid", "puoid", "openid"])
class OriginUserInfo : BaseInfo() {
    var sid: Int = 0
    var puoid: Int = 0
    var ucode: String? = null
    /**
     * Key column, so kept non-null.
     */
    var openid: String = ""
    var nickname: String? = null
    var iconurl: String? = null

}
