/*
 * Holds one shared map from file key to download info, used by DownloadTask.
 */
package cn.alvidor.qingcanyin.ui.other

import cn.alvidor.qingcanyin.entity.FileDownLoadInfo
import java.util.HashMap

class DownloadManager {
    companion object {
        var DOWNLOAD_INFO_HASHMAP: HashMap<String, FileDownLoadInfo>
        init {
            DOWNLOAD_INFO_HASHMAP = HashMap()
        }

    }
}
