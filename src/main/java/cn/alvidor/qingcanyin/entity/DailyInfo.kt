/*
 * Room table DailyInfo; id starts as null so Room generates it on insert.
 */
package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "DailyInfo")
class DailyInfo : BaseInfo() {
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null
    var sid: Int = 0
    var storeId: Int = 0
    var subtitle: Int = 0
    var title: String = ""
    var icon: String = ""
    var link: String = ""
}
