/*
 * Holds one download's source url, file info, local path, creation time, type, success flag and
 * listeners, kept in a copy-on-write list.
 */
package cn.alvidor.qingcanyin.utils

import com.blankj.utilcode.util.TimeUtils
import java.util.concurrent.CopyOnWriteArrayList

class DownloadEntity {
    var url: String? = null //原文件地址
    var fileInfo: FileInfo? = null
    var path:String? = null
    var time:String = TimeUtils.getNowString()
    var type: Int = 1
    var isSuccess = false
    var listenerList = CopyOnWriteArrayList<DownloadListener>()
}
