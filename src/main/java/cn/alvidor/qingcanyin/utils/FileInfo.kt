/*
 * Holds a downloaded file's name, MIME type and byte size.
 */
package cn.alvidor.qingcanyin.utils

class FileInfo {
    //文件名称(带后缀)
    var name: String? = null
    //文件类型
    var type: String? = null
    //文件大小
    var size: Long = 1
}
