/*
 * Uploads a local file to the file service as a series of requests in which each server response
 * picks the next byte range to send. uploadFile works out the MD5 hash, name, extension and MIME
 * type once, then starts upload with an empty range. Each response either ends the upload or
 * supplies the chunk number and range that upload sends next, by calling itself from the success
 * handler. No state is kept between requests except the arguments passed along, and results reach
 * the caller only through UploadFileCallback.
 */
package cn.alvidor.qingcanyin.mvp.model

import android.util.Base64
import cn.alvidor.qingcanyin.api.APIFileService
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.entity.FileDownLoadInfo
import cn.alvidor.qingcanyin.mvp.model.imodel.IFileModel
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.getMimeType
import cn.alvidor.qingcanyin.init
import cn.alvidor.qingcanyin.request
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.io.FileInputStream

class FileModel : IFileModel {
    /**
     * Created for the URL_FILE_UPLOAD base address, unlike the group services, which call
     * getService without a URL.
     */
    override val apiFileService: APIFileService = APIUtils.getService(APIFileService::class.java, APIUtils.URL_FILE_UPLOAD)

    override fun uploadFile(file: File, callback: UploadFileCallback) {
        uploadFile(file.path, callback)
    }

    override fun uploadFile(filePath: String, callback: UploadFileCallback) {
        // A null MD5 result is sent as an empty hash, and the hex string is lowercased before
        // sending.
        var hashValue = FileUtils.getFileMD5ToString(filePath) ?: ""
        hashValue = hashValue.toLowerCase()
        val lastIndexOf = filePath.lastIndexOf(".")
        val fileName = filePath.substring(filePath.lastIndexOf("/") + 1)
        // The extension keeps its dot: "/sdcard/a.jpg" gives name "a.jpg" and extension ".jpg",
        // and a path with no dot gives an empty extension.
        val fileExtension = if (lastIndexOf == -1) "" else filePath.substring(lastIndexOf)
        val fileType = filePath.getMimeType()
        // Chunk number 0 and range 0..0 make the first request carry no content, so the response
        // has to supply the first real range.
        upload(fileType, hashValue, fileName, filePath, fileExtension, 0, 0, 0, callback)
    }

    private fun upload(fileType: String, hashValue: String, fileName: String, filePath: String, extension: String, nowUploadNum: Int, start: Int, stop: Int, callback: UploadFileCallback) {
        val file = File(filePath)
        val length = file.length()
        val inputStream = FileInputStream(file)
        // 按照设定的每次发送的块大小 生成 byte 数组。
        val filecontentBit = if (stop == 0) {
            // A stop of 0 means no bytes are read, so the stream opened above is just closed and
            // filecontent is sent empty.
            inputStream.close()
            ""
        } else run {
            // The range is inclusive unless stop equals the bytes available in the fresh stream
            // (the file length). For example, start 0 and stop 1023 read 1024 bytes, and on a
            // 4096-byte file, start 3072 and stop 4096 also read 1024.
            val buff = ByteArray(if (stop == inputStream.available()) stop - start else stop - start + 1)
            inputStream.skip(start.toLong())
            inputStream.read(buff)
            inputStream.close()
            // The chunk bytes are sent as Base64 text in the filecontent parameter.
            Base64.encodeToString(buff, Base64.DEFAULT)
        }

        // filesize is the whole file length on every chunk, and nowuploadnum repeats the chunk
        // number the last response returned.
        apiFileService.upLoadFile(requestSign("public.file.uploadFile", "fromuserkey" to "", "type" to fileType, "hashvalue" to hashValue, "filename" to fileName, "filesize" to length, "extension" to extension, "nowuploadnum" to nowUploadNum, "filecontent" to filecontentBit))
                .init()
                .request(toast = {
                    callback.onErrorToast(it)
                }, error = {
                    callback.onError(it)
                }, complete = {
                    if (!it) callback.onFinish(false)
                }, success = {

                    // 处理上传的状态
                    when (it.status) {
                        // On a completed upload the caller gets the key and onFinish(true) before
                        // the key-to-path index is saved in DataUtils.
                        1 -> {
                            // 上传成功
                            callback.onSuccess(it.fileKey)
                            callback.onFinish(true)

                            // 保存索引
                            DataUtils.saveFileInfo(it.fileKey, FileDownLoadInfo().apply {
                                fileKey = it.fileKey
                                this.filePath = filePath
                            })
                        }
                        // When more data is wanted, the response's next range drives the following
                        // chunk, and a missing range ends the upload as a failure.
                        2 -> {
                            val next = it.next
                            // 正在接收
                            if (next != null) {
                                // 继续更新进度条
                                callback.onProgress(next.percentage)
                                // The recursion runs inside the success handler, so each chunk is
                                // sent only after the previous response has arrived.
                                upload(fileType, hashValue, fileName, filePath, extension, next.uploadnumber, next.start, next.stop, callback)
                            } else {
                                callback.onErrorToast("上传中断")
                                callback.onFinish(false)
                            }
                        }
                        else -> {
                            // Any other status fails the upload, and the interruption toast
                            // appears only when the response still carries a next range.
                            val next = it.next
                            if (next != null)
                                callback.onErrorToast("上传中断")
                            callback.onFinish(false)
                        }
                    }
                })
    }

    /**
     * Implementers must supply onSuccess and onFinish, while the error, toast and progress hooks
     * do nothing by default. onFinish(false) can also come from the complete handler, not only
     * from the status branches.
     */
    interface UploadFileCallback {
        fun onSuccess(fileKey: String)
        fun onFinish(isSuccess: Boolean)
        fun onError(e: Throwable) {}
        fun onErrorToast(toast: String) {}
        fun onProgress(progress: Double) {}
    }
}
