/*
 * File payload; fileSize starts at -1, other fields start null.
 */
package cn.alvidor.qingcanyin.entity.message

class MsgDataFile : MsgDataInfo() {
    var fileKey:String? = null
    var fileSize:Long = -1
    var fileType:String? = null
    var fileName:String? = null
}
