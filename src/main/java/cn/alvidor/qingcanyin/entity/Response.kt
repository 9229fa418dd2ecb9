/*
 * Reply wrapper; success is decided by code alone.
 */
package cn.alvidor.qingcanyin.entity

/**

 * 网络请求返回数据封装

 */
class Response<T>  : BaseInfo() {
    var code: String? = null
    var data: T? = null
    var msg: String? = null

    fun success(): Boolean {
        // Exact match on "1"; null fails.
        return code == "1"
    }

}
