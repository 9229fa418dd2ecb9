/*
 * Holds the state of one file download tied to a friend or a group; it is not a Room entity and
 * serializes through toJson.
 */
package cn.alvidor.qingcanyin.entity

class FileDownLoadInfo : BaseInfo() {
    var fileKey: String? = null
    var fileName: String? = null
    var fileType: String? = null
    var filePath: String? = null
    var finalFileSize: String? = null
    var fileSize: Long = 0
    var downloadState: Int = 0
    var downloadSize: Long = 0
    var time: Long = 0
    var groupCode: Long = 0
    var friendOpenId: String? = null
}
