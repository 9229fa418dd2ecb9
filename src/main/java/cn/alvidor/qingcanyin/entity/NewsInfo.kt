/*
 * Read-only news item: every property is a val, so values arrive only by reflection such as
 * Gson's, with newsId and cTime mapped from lowercase keys.
 */
package cn.alvidor.qingcanyin.entity

import com.google.gson.annotations.SerializedName

class NewsInfo : BaseInfo() {

    val image: String? = null

    @SerializedName("newsid")
    val newsId: Int = 0

    val title: String? = null
    val desc: String? = null
    val comment_no: Int = 0
    val collection: Int = 0
    val read_no: Int = 0

    @SerializedName("ctime")
    val cTime: String? = null

    val link: String? = null
    val keywords: String? = null
    val author: String? = null

    val source: String? = null
}
