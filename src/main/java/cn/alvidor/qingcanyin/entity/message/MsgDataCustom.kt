/*
 * Custom payload: title, link, LocalInfo, two styled Contents text blocks and an optional list of
 * colored key/value Items.
 */
package cn.alvidor.qingcanyin.entity.message

import cn.alvidor.qingcanyin.entity.LocalInfo

class MsgDataCustom : MsgDataInfo() {
    var title:String? = null
    var link:String? = null
    var local:LocalInfo? = null
    var contents:Contents? = null
    var descriptions:Contents? = null
    var items:List<Item>? = null

    class Contents {
        var text:String? = null
        var fontColor:String? = null
        var align:String? = null
        /**
         * These Int fields default to 0, so an unset value looks the same as an explicit 0.
         */
        var fontSize = 0
        var bold = 0
    }

    class Item {
        var itemKey:String? = null
        var itemValue:String? = null
        var itemColor:String? = null
    }
}
