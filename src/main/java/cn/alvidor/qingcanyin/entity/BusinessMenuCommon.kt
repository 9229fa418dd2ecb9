/*
 * Room table MenuCommon of menu entries tied to a business and a store; it does not extend
 * BaseInfo, so it has no toJson.
 */
package cn.alvidor.qingcanyin.entity

import android.arch.persistence.room.Entity

/**
 * The composite key lets the same menu id repeat across different stores or businesses.
 */
@Entity(tableName = "MenuCommon",primaryKeys = ["storeid", "sid", "id"])
class BusinessMenuCommon {
    var sid: Int = 0//商家id

    var storeid: Int = 0//店铺id

    var time= System.currentTimeMillis()//设置的时间

    var bname:String=""//商家名称
    var storeName:String=""//店铺名称
    var link:String=""
    var id:String=""
    var name:String=""
    var icon:String=""
}
