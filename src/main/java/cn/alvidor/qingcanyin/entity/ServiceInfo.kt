/*
 * Service account profile plus three lists: top menu entries, toolbar groups with nested entries,
 * and top adverts; @SerializedName maps JSON keys topmenu, toolbar and topadv onto clearer
 * property names.
 */
package cn.alvidor.qingcanyin.entity

import com.google.gson.annotations.SerializedName

/**

 * 首页中服务号的信息
 */
class ServiceInfo : BaseInfo() {

    var sacode: Int = 0
    var saname: String? = null
    var saicon: String? = null
    var ctime: String? = null
    var authentication: Int = 0
    var fabulous: Int = 0
    var authbussiness: String? = null
    var topbgpic: String? = null

    @SerializedName("topmenu")
    var menuTop: List<MenuTop>? = null

    @SerializedName("toolbar")
    var menuBottom: List<MenuBottom>? = null

    @SerializedName("topadv")
    var advTop: List<AdvTop>? = null

    class MenuTop {
        var icon: String? = null
        var title: String? = null
        var link: String? = null
    }

    class AdvTop {
        /**
         * Read from the JSON key adicon.
         */
        @SerializedName("adicon")
        var icon: String? = null
        var type: String? = null
        var link: String? = null
    }

    /**
     * A toolbar group: a title with its own list of second-level entries.
     */
    class MenuBottom {
        var title: String? = null
        var menu: List<MenuBottomSecond>? = null

        class MenuBottomSecond {
            var title: String? = null
            var icon: String? = null
            var link: String? = null
            /**
             * Held as a nested object beside the link string.
             */
            var local: LocalInfo? = null

        }


    }
}
