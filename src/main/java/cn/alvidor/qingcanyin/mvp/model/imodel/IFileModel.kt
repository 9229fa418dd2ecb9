/*
 * Declares file uploads, by File or by path, that report through a callback instead of returning
 * an Observable; FILE_URL is a base address constant.
 */
package cn.alvidor.qingcanyin.mvp.model.imodel

import cn.alvidor.qingcanyin.api.APIFileService
import cn.alvidor.qingcanyin.mvp.model.FileModel
import java.io.File

interface IFileModel : IModel {
    val apiFileService : APIFileService
    fun uploadFile(file: File, callback : FileModel.UploadFileCallback)
    fun uploadFile(filePath: String, callback : FileModel.UploadFileCallback)

    companion object {
        const val FILE_URL = "http://f.upload.example/"
    }
}
