/*
 * Plain data holder for a menu entry; unlike MenuChildSecond, Room does not store it.
 */
package cn.alvidor.qingcanyin.entity

/**
 * 三级子目录
 */
class MenuChildThird {
    var aid: Int = 0
    var cname: String? = null
    var icon: String? = null
    var link: String? = null
    var ordering: Int = 0
    var newmsgnum: Int = 0
}
