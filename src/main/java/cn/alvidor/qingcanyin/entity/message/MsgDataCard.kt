/*
 * Card payload of nullable strings plus one LocalInfo; content and description each have a
 * matching background color field, and every field starts null.
 */
package cn.alvidor.qingcanyin.entity.message

import cn.alvidor.qingcanyin.entity.LocalInfo

class MsgDataCard : MsgDataInfo() {
    var content:String? = null
    var contentBgColor:String? = null
    var description:String? = null
    var descriptionBgColor:String? = null
    var descriptionIcon:String? = null
    var icon:String? = null
    var link:String? = null
    var local:LocalInfo? = null
    var subContent:String? = null
    var title:String? = null
}
