/*
 * Tip payload: text, icon, link with its linkText, and a LocalInfo, all initially null.
 */
package cn.alvidor.qingcanyin.entity.message

import cn.alvidor.qingcanyin.entity.LocalInfo

class MsgDataTip : MsgDataInfo(){
    var text:String? = null
    var icon:String? = null
    var link:String? = null
    var linkText:String? = null
    var local:LocalInfo? = null
}
