/*
 * Holds a news carousel and a news list; either is null when absent.
 */
package cn.alvidor.qingcanyin.entity

class NewsListInfo : BaseInfo() {

    var carousel: List<NewsInfo>? = null
    var list: List<NewsInfo>? = null
}
