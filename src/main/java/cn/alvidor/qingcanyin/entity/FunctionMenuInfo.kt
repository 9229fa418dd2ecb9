/*
 * Room entity for a menu entry, keyed jointly by agoid, sid and storeId, so one agoid can repeat
 * per sid and store.
 */
package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity

/**
 * 二级目录
 */
@Entity(tableName = "FunctionMenuInfo", primaryKeys = ["agoid", "sid", "storeId"])
class FunctionMenuInfo : BaseInfo() {
    var agoid: Int = 0
    var cname: String? = null
    var icon: String? = null
    var status: Int = 0
    var children: List<MenuChildSecond>? = null
    var sid: Int = 0
    var storeId: Int = 0

    var isExpand: Boolean = false
}
