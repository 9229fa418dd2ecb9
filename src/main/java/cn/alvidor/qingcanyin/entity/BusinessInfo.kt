/*
 * Room table BusinessInfo, one row per business keyed by sid; it inherits toJson from BaseInfo for
 * JSON output.
 */
package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "BusinessInfo")
class BusinessInfo : BaseInfo() {
    @PrimaryKey
    var sid: Int = 0
    var status: Int = 0
    var bname: String = ""
    var logo: String = ""
    var isadmin: String = ""
    /**
     * Starts at 1, unlike the other numeric fields here, which start at 0.
     */
    var isdefault: Int = 1
    var role: List<String> = emptyList()
    var link: String = ""
    var isjoin: String = ""
    var newmsgnum: Int = 0
}
