/*
 * Apply payload of nullable strings; link and url are each paired with a LocalInfo field, and all
 * start null.
 */
package cn.alvidor.qingcanyin.entity.message

import cn.alvidor.qingcanyin.entity.LocalInfo

class MsgDataApply : MsgDataInfo(){
    var content:String? = null
    var icon:String? = null
    var link:String? = null
    var linkLocal:LocalInfo? = null
    var linkTitle:String? = null
    var name:String? = null
    var title:String? = null
    var url:String? = null
    var urlLocal:LocalInfo? = null
}
