/*
 * Payload holding a nullable list of Items, each with icon, title, content and link.
 */
package cn.alvidor.qingcanyin.entity.message

class MsgDataImagesText : MsgDataInfo(){
    var items:List<Item>? = null
    class Item{
        var icon:String? = null
        var title:String? = null
        var content:String? = null
        var link:String? = null
    }
}
