/*
 * Room entity for a user profile keyed by openid, also mapped by Gson; it is open so other classes
 * can extend it.
 */
package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity
open class UserInfo : BaseInfo() {
    var age: Int = 0
    @PrimaryKey
    var openid: String = ""
    @SerializedName("iconurl")
    var iconUrl: String? = ""
    var nickname: String? = null
    var phone: String = ""
    var sex: Int = 0
    var signature: String? = null
    var authStatus: Int = 0
    var ucode: Int = 0
    /**
     * Read from JSON key is_friend.
     */
    @SerializedName("is_friend")
    var friend: Int = 0

}
