/*
 * Room entity for a menu entry, keyed jointly by agtid, sid and storeId, with its nested items
 * held only in memory.
 */
package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore

/**
 * 二级子目录
 */
@Entity(tableName = "MenuChildSecond", primaryKeys = ["agtid", "sid", "storeId"])
class MenuChildSecond {
    var agtid: Int = 0
    var cname: String? = null
    var icon: String? = null
    var link: String? = null
    var images: String? = null
    var agoid: Int = 0
    var status: Int = 0
    var newmsgnum: Int = 0
    var price: String? = null
    var outline: String? = null
    var urltype: Int = 0

    @Ignore
    var opt: OptBean? = null

    @Ignore
    var children: List<MenuChildThird>? = null

    @Ignore
    var groupthree: List<GroupThreeBean>? = null
    var sid: Int = 0
    var storeId: Int = 0
    var ordering: Int = 0

    /** Options of the menu entry; the app reads none of them. */
    class OptBean
}
