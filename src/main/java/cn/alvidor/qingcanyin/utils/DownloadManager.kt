/*
 * Keeps a per-user list of download entries, stored as JSON in SharedPreferences, and runs HTTP
 * downloads and header lookups on a cached thread pool. startDownload reuses an entry with the
 * same URL: it reports success at once if that entry has finished, or attaches the listener if it
 * is still running. For a new URL it calls startNewDownload, which reads file info from the
 * response headers, streams the body into a file under basePath and tells listeners about progress
 * and the outcome. getFileInfo fills name, type and size either from a finished file on disk or
 * from response headers. saveList is called after changes so the stored list follows the in-memory
 * one.
 */
package cn.alvidor.qingcanyin.utils

import android.os.Environment
import cn.alvidor.qingcanyin.getMimeType
import cn.alvidor.qingcanyin.toJson
import cn.alvidor.qingcanyin.toList
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SPUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

object DownloadManager {
    /**
     * Finished files are written to basePath plus "/" plus the name taken from the headers.
     */
    private val basePath = Environment.getExternalStorageDirectory().toString() + "/qingcanyin/file"
    /**
     * A cached pool creates threads as needed, so downloads started here run concurrently with no
     * cap.
     */
    private val executorService = Executors.newCachedThreadPool()

    /**
     * Read once, when the object is first used, under the ucode current at that moment. The
     * copy-on-write list lets startDownload iterate while download threads remove entries.
     */
    private val list = CopyOnWriteArrayList(toList(
        SPUtils.getInstance("DownloadManager_${DataUtils.userInfo.ucode}").getString("list"),
        DownloadEntity::class.java
    ))

    /**
     * Returns the entity at once, before any network work. With isDownload false, the entity is
     * not added to the list and only header info is fetched.
     */
    fun startNewDownload(
        url: String?,
        listener: DownloadListener? = null,
        isDownload: Boolean = true
    ): DownloadEntity? {
        if (url == null) return null

        val entity = DownloadEntity()
        entity.url = url
        if (isDownload) {
            list.add(entity)
        }
        if (listener != null) {
            entity.listenerList.add(listener)
        }

        executorService.execute {
            // The status read and the body transfer happen on the pool thread, because Android
            // forbids network access on the main thread.
            val conn = URL(url).openConnection() as HttpURLConnection
            // A failed download is not kept, so the next startDownload starts it anew.
            fun failed() {
                list.remove(entity)
                saveList()
                entity.listenerList.forEach {
                    it.fail()
                }
            }
            try {
                if (conn.responseCode == 200) {
                    // The entity is not finished and a connection is passed, so this reads the
                    // headers synchronously. Only the listener passed to this call gets
                    // finishInfo; listeners attached later through startDownload do not.
                    getFileInfo(entity,listener, conn)

                    if (isDownload) {
                        // A missing name gives ".../qingcanyin/file/null".
                        entity.path = basePath + "/" + entity.fileInfo?.name
                        val file = File(entity.path!!)
                        if (!file.parentFile.exists()) file.parentFile.mkdirs()
                        if (!file.exists()) file.createNewFile()
                        conn.inputStream.use { its ->
                            FileOutputStream(file).use {
                                var total: Long = 0
                                val buffer = ByteArray(1024)
                                var len = 0
                                // Each pass reads up to 1024 bytes, stores the count in len, and
                                // stops at -1, which marks the end of the stream.
                                while ({ len = its.read(buffer, 0, buffer.size);len }() != -1) {
                                    it.write(buffer, 0, len)
                                    total += len.toLong()
                                    entity.listenerList.forEach {
                                        // Progress is cumulative: after three full reads,
                                        // listeners see 3072.
                                        it.progress(total)
                                    }
                                }
                                entity.listenerList.forEach {
                                    it.success(entity)
                                }
                                // Listeners are dropped once notified. Later callers for this URL
                                // get success directly from startDownload through isSuccess.
                                entity.listenerList.clear()
                                entity.isSuccess = true
                                // Persists isSuccess and path, so the entry counts as finished
                                // even after the list is reloaded.
                                saveList()
                            }
                        }
                    }
                } else {
                    // Any status other than 200, such as 206 or 404, takes the failure path.
                    failed()
                }
            } catch (e: IOException) {
                // An unreachable server or a dropped connection fails the download as a refusal
                // does.
                failed()
            } finally {
                // Runs after success, failure and exception alike.
                conn.disconnect()
            }
        }
        // Saved when the request is queued, and again when it has finished.
        saveList()
        return entity
    }

    /**
     * 开始下载
     */
    fun startDownload(
        url: String?,
        listener: DownloadListener? = null,
        isDownload: Boolean = true
    ): DownloadEntity? {
        url ?: return null

        // The first entry with an equal URL wins. No second request is made while that entry
        // exists, whatever isDownload is.
        list.forEach {
            if (it.url == url) {
                if (listener != null) {
                    // For a finished entry, success and finishInfo run synchronously on the
                    // caller's thread, and the listener is not stored.
                    if (it.isSuccess) {
                        listener.success(it)
                        listener.finishInfo(it)
                        return it
                    } else {
                        it.listenerList.add(listener)
                    }
                }

                return it
            }
        }

        return startNewDownload(url, listener, isDownload)
    }

    /**
     * Chooses among three sources: the local file for a finished download, the given connection,
     * or a new request run on the pool.
     */
    internal fun getFileInfo(entity: DownloadEntity, listener: DownloadListener? = null,conn: HttpURLConnection?=null) {
        if (entity.isSuccess && entity.path != null) {
            entity.path?.let {
                val fileInfo = FileInfo()
                fileInfo.name = FileUtils.getFileName(it)
                fileInfo.size = FileUtils.getFileLength(it)
                fileInfo.type = getMimeType(it)
                entity.fileInfo = fileInfo
                if (listener != null) {
                    listener.finishInfo(entity)
                }
                saveList()
            }
        } else if (entity.url != null) {
            // The caller must already have connected; startNewDownload has read responseCode
            // before calling this.
            if (conn!=null){
                val fileInfo = FileInfo()
                getFileInfo(fileInfo,conn)
                entity.fileInfo = fileInfo
                if (listener != null) {
                    listener.finishInfo(entity)
                }
            }else{
                // Asynchronous path. On a non-200 status, finishInfo is still called but fileInfo
                // is left unchanged, so listeners must check it.
                executorService.execute {
                    val conn = URL(entity.url).openConnection() as HttpURLConnection
                    if (conn.responseCode == 200) {
                        //获取文件信息
                        val fileInfo = FileInfo()
                        getFileInfo(fileInfo, conn)
                        entity.fileInfo = fileInfo
                        if (listener != null)
                            listener.finishInfo(entity)
                        saveList()
                    } else {
                        if (listener != null)
                            listener.finishInfo(entity)
                    }
                    conn.disconnect()
                }
            }
        }
    }

    internal fun getFileInfo(fileInfo: FileInfo, conn: HttpURLConnection) {
        //获取文件名
        val disposition = conn.getHeaderField("Content-Disposition")
        var fileName: String? = null
        if (disposition != null) {
            // The name is taken only if "filename=" appears after the first character of the
            // header.
            val namedDisposition = if (disposition.indexOf("filename=") > 0) disposition else null
            if (namedDisposition != null) {
                // 9 is the length of "filename=".
                val index = disposition.indexOf("filename=") + 9
                // Keeps only the last path segment, e.g. "attachment;filename=\"dir/a.pdf\"; size=9"
                // gives "a.pdf".
                fileName = namedDisposition.substring(index).substringBefore(';').trim('"').substringAfterLast('/').substringAfterLast('\\')
            }
        }
        fileInfo.name = fileName
        fileInfo.type = conn.getHeaderField("Content-Type")
        // A missing Content-Length fails the non-null call and a non-numeric one fails parsing.
        // Both are caught, and size keeps its prior value, which is 1 for a new FileInfo.
        try {
            val length = conn.getHeaderField("Content-Length")
            fileInfo.size = length.toLong()
        } catch (e: Exception) {
        }
    }


    /**
     * 保存列表到SP
     */
    internal fun saveList() {
        // The preferences file name includes the current ucode, and the whole list is rewritten on
        // each call.
        SPUtils.getInstance("DownloadManager_${DataUtils.userInfo.ucode}")
            .put("list", toJson(list))
    }
}
