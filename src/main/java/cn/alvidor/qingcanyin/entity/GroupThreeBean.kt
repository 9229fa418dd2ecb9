/*
 * Data holder with no behavior; link is typed Any, so any JSON shape fits.
 */
package cn.alvidor.qingcanyin.entity

class GroupThreeBean {
    var cname: String? = null
    var icon: String? = null
    var link: Any? = null
    var ordering: Int = 0
    var describes: String? = null
    var aidarr: List<Int>? = null
}
