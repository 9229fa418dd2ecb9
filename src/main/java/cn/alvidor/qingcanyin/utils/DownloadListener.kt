/*
 * Download callbacks for success, progress and failure; finishInfo does nothing by default.
 */
package cn.alvidor.qingcanyin.utils

interface DownloadListener {
    fun success(entity: DownloadEntity)
    fun progress(progress: Long)
    fun fail()
    /**
     * 全部执行完成
     */
    fun finishInfo(entity: DownloadEntity?) {}
}
