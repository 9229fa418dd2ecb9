/*
 * Single image-with-text payload: image, title, content and link, all nullable.
 */
package cn.alvidor.qingcanyin.entity.message

class MsgDataImageText : MsgDataInfo(){
    var image:String? = null
    var title:String? = null
    var content:String? = null
    var link:String? = null
}
