/*
 * Text payload: nullable text plus an optional appoint list of strings.
 */
package cn.alvidor.qingcanyin.entity.message

class MsgDataText : MsgDataInfo(){
    var text:String? = null
    var appoint:List<String>? = null
}
