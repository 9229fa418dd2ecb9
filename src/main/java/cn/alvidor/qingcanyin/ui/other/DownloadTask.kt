/*
 * Downloads one file by key over HTTP into ChatFileUtils.DOWN_SAVE_DIR, reporting through a
 * DownLoadFileCallback and persisting each state change with DataUtils.saveFileInfo. The
 * constructor registers the callback in ExecutorServiceUtils.downloadingTask and picks the
 * FileDownLoadInfo to work on; work then runs downloadFile. That method skips the network for an
 * already completed record, otherwise streams the body to disk while checking for cancellation
 * before each chunk. Each path ends by posting onFinish through the application handler.
 */
package cn.alvidor.qingcanyin.ui.other

import cn.alvidor.qingcanyin.api.APIUtils
import android.util.Log
import cn.alvidor.qingcanyin.XinYiApplication
import cn.alvidor.qingcanyin.entity.FileDownLoadInfo
import cn.alvidor.qingcanyin.getMimeType
import cn.alvidor.qingcanyin.utils.ChatFileUtils
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.utils.ExecutorServiceUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadTask(fileKey: String, friendOpenId: String?, groupCode: Long, var callBack: DownLoadFileCallback) : ExecutorServiceUtils.Task() {
    /**
     * Replaced in downloadFile by the saved record when one exists, so setState writes to
     * whichever object is current.
     */
    private var downloadInfo: FileDownLoadInfo

    init {
        this.fileKey = fileKey;
        ExecutorServiceUtils.downloadingTask[fileKey] = callBack
        // Lookup order is the shared map, then the saved record, then a new record; only the new
        // record is put into the map here.
        if (!DownloadManager.DOWNLOAD_INFO_HASHMAP.containsKey(fileKey)) {
            val fileInfo = DataUtils.getFileInfo(fileKey)
            downloadInfo = if (fileInfo != null) {
                fileInfo
            } else {
                val fileDownLoadInfo = FileDownLoadInfo()
                fileDownLoadInfo.fileKey = fileKey
                fileDownLoadInfo.friendOpenId = friendOpenId
                fileDownLoadInfo.groupCode = groupCode
                DownloadManager.DOWNLOAD_INFO_HASHMAP[fileKey] = fileDownLoadInfo
                fileDownLoadInfo
            }
        } else {
            // The key was just found, and the shown code only stores non-null values in the map.
            downloadInfo = DownloadManager.DOWNLOAD_INFO_HASHMAP[fileKey]!!
        }
    }

    override fun work() {
        downloadFile()
    }

    private fun downloadFile() {
        // Re-reading picks up state saved since construction, such as DOWNLOAD_COMPLETED from an
        // earlier run.
        val fileInfo = DataUtils.getFileInfo(fileKey)
        if (fileInfo != null) {
            downloadInfo = fileInfo
        }
        // A completed record with a path is reported as success with no request; onSuccess runs on
        // this thread while onFinish is posted.
        if (downloadInfo.filePath != null && downloadInfo.downloadState == DownloadState.DOWNLOAD_COMPLETED) {
            DownloadManager.DOWNLOAD_INFO_HASHMAP[fileKey] = downloadInfo
            callBack.onSuccess(downloadInfo)
            XinYiApplication.getHandler().post { callBack.onFinish(true, downloadInfo) }
            return
        }
        var out: FileOutputStream? = null
        var input: InputStream? = null
        var len: Int
        var downloadSize: Long
        var fileSize: Long
        try {
            val okHttpClient = OkHttpClient()
            val request: Request = Request.Builder().get().url(APIUtils.URL_FILE + fileKey).build()
            val response: Response = okHttpClient.newCall(request).execute()
            // A non-2xx reply sets DOWNLOAD_ERROR and reports only onFinish(false), not onError.
            if (!response.isSuccessful) {
                response.close()
                setState(DownloadState.DOWNLOAD_ERROR)
                XinYiApplication.getHandler().post { callBack.onFinish(false, downloadInfo) }
                return
            }
            input = response.body()!!.byteStream()
            // The current milliseconds serve as the name when no header value contains "filename".
            var fileName: String? = TimeUtils.getNowMills().toString()
            val map = response.headers().toMultimap()
            for (s in map.keys) {
                for (str in map.getValue(s)) {
                    if (str.contains("filename")) {
                        // For the value attachment; filename="a.pdf"; size=3 this yields "a.pdf"
                        // after cutting at the first ';' and trimming quotes. The break only
                        // leaves the inner loop, so a later header can still replace the name.
                        fileName = str.substring(str.indexOf("filename="))
                        fileName = fileName.replace("filename=", "").substringBefore(';').trim('"')
                        fileName = baseFileName(fileName)
                        downloadInfo.fileName = fileName
                        break
                    }
                }

            }
            // Without a length header the size becomes -1, so the loop below ends only at end of
            // stream.
            response.body()?.contentLength()?.let {
                downloadInfo.fileSize = it
            }
            downloadInfo.filePath = ChatFileUtils.DOWN_SAVE_DIR + fileName
            downloadInfo.fileType = getMimeType(ChatFileUtils.DOWN_SAVE_DIR + fileName)
            // Read before writing starts; it is read again once the download completes.
            downloadInfo.time = FileUtils.getFileLastModified(ChatFileUtils.DOWN_SAVE_DIR + fileName)
            callBack.onStart(downloadInfo)
            //创建byte数组用于从输入流读取数据
            val buf = ByteArray(1024)
            // The whole body is fetched each time, so the file and the count start over.
            downloadInfo.downloadSize = 0
            // Opening the stream truncates any file already at this path.
            out = FileOutputStream(ChatFileUtils.DOWN_SAVE_DIR + fileName)
            do {
                // Another holder of this shared record can set DOWNLOAD_CANCELLED; the task then
                // saves a fresh DOWNLOAD_NOT record without a path, deletes the partial file and
                // returns.
                if (downloadInfo.downloadState == DownloadState.DOWNLOAD_CANCELLED) {
                    val fileDownLoadInfo = FileDownLoadInfo()
                    fileDownLoadInfo.fileName = downloadInfo.fileName
                    fileDownLoadInfo.fileKey = fileKey
                    fileDownLoadInfo.fileSize = downloadInfo.fileSize
                    fileDownLoadInfo.friendOpenId = downloadInfo.friendOpenId
                    fileDownLoadInfo.groupCode = downloadInfo.groupCode
                    fileDownLoadInfo.downloadState = DownloadState.DOWNLOAD_NOT
                    DataUtils.saveFileInfo(fileKey, fileDownLoadInfo)
                    FileUtils.deleteFile(downloadInfo.filePath)
                    XinYiApplication.getHandler().post { callBack.onFinish(false, fileDownLoadInfo) }
                    return
                }
                setState(DownloadState.DOWNLOADING)
                len = input.read(buf)
                if (len == -1) break
                out.write(buf, 0, len)
                downloadSize = downloadInfo.downloadSize
                downloadSize += len
                downloadInfo.downloadSize = downloadSize
                fileSize = downloadInfo.fileSize
                // Percent rounded to two decimals with the root locale so Double.valueOf can parse
                // the '.' separator; 1000 of 3000 bytes gives 33.33.
                val s = DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(downloadSize.toDouble() / fileSize * 100)
                val progress = java.lang.Double.valueOf(s)
                callBack.onProgress(progress, downloadInfo)
            } while (downloadSize != fileSize)
            setState(DownloadState.DOWNLOAD_COMPLETED)
            downloadInfo.time = FileUtils.getFileLastModified(ChatFileUtils.DOWN_SAVE_DIR + fileName)
            DataUtils.saveFileInfo(fileKey, downloadInfo)
            callBack.onSuccess(downloadInfo)
            XinYiApplication.getHandler().post { callBack.onFinish(true, downloadInfo) }
        } catch (e: Exception) {
            e.printStackTrace()
            setState(DownloadState.DOWNLOAD_ERROR)
            callBack.onError(e, downloadInfo)
            XinYiApplication.getHandler().post { callBack.onFinish(false, downloadInfo) }
        } finally {
            Log.e("DownloadTask", "finally")
            // Runs on every path, including the early returns, closing whichever streams were
            // opened.
            out?.close()
            input?.close()
        }

    }

    /**
     * Each state change also persists the whole record under fileKey.
     */
    fun setState(state: Int) {
        downloadInfo.downloadState = state
        DataUtils.saveFileInfo(fileKey, downloadInfo)
    }

    /**
     * Keeps only the last path segment, so "../x/b.txt" becomes "b.txt"; an empty name, "." or
     * ".." falls back to the current milliseconds.
     */
    private fun baseFileName(name: String): String {
        val base = File(name).name
        return if (base.isEmpty() || base == "." || base == "..") TimeUtils.getNowMills().toString() else base
    }
}
