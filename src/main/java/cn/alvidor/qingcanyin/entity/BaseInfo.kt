/*
 * Serializes any subclass instance to JSON, building a fresh Gson on each call.
 */
package cn.alvidor.qingcanyin.entity

import com.google.gson.Gson

open class BaseInfo {

    fun toJson(): String {
        return Gson().toJson(this)
    }
}
