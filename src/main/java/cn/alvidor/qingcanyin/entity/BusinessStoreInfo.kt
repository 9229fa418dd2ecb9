/*
 * Room table of stores; keying on storeid plus sid lets one store id recur under different
 * businesses.
 */
package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity

@Entity(tableName = "BusinessStoreInfo", primaryKeys = ["storeid", "sid"])
class BusinessStoreInfo : BaseInfo() {
    var sid: Int = 0//店铺所属的商家id
    var storeid: Int = 0//店铺id
    var name: String = ""//商家名称
    var pinyin: String = ""//商家名称首字母
    var picture: String = ""//商家logo
    var isopen: Int = 1//商家状态
    var link: String = ""//点击事件
}
