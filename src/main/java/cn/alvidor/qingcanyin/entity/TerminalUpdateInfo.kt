/*
 * Update details where only downloadurl is nullable; other fields have defaults.
 */
package cn.alvidor.qingcanyin.entity

/**

 * App更新信息
 */
class TerminalUpdateInfo : BaseInfo() {
    var codenum: Int = 0
    var code: String = ""
    var remarks: String = ""
    var filesize: Long = 1
    var downloadurl: String? = null

}
