/*
 * Base of the message payloads; toMessageData re-parses the toJson() output as MessageData with a
 * fresh Gson.
 */
package cn.alvidor.qingcanyin.entity.message

import cn.alvidor.qingcanyin.entity.BaseInfo

import com.google.gson.Gson

open class MsgDataInfo : BaseInfo() {
    fun toMessageData(): MessageData {
        val gson = Gson()
        return gson.fromJson(toJson(), MessageData::class.java)
    }
}
