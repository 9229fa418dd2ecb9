/*
 * Gson model for a news type; color stays "#000000" when the JSON omits it.
 */
package cn.alvidor.qingcanyin.entity

import com.google.gson.annotations.SerializedName

class NewsTypeInfo : BaseInfo() {

    @SerializedName("typeid")
    var typeId: Int = 0

    var name: String = ""
    @SerializedName("fontweight")
    var fontWeight: Boolean = false
    var ordering: Int = 0
    var color: String = "#000000"
}
