/*
 * Holds user and refresh tokens with their refresh time and expiry.
 */
package cn.alvidor.qingcanyin.entity

/**

 * TokenInfo
 */
class TokenInfo : BaseInfo() {
    var user_token: String? = null
    var refresh_token: String? = null
    var refresh_time: Long = 0
    var expires_in:Long=0

}
