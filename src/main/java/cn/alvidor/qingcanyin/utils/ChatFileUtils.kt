/*
 * Builds and creates the app's save directories for audio, video, photos and downloads when the
 * object is first used. getDir chooses the external storage root plus ROOT_DIR if storage is
 * mounted, or the cache directory otherwise. It then appends the section name, creates the
 * directories and returns the path, or null if they cannot be made.
 */
package cn.alvidor.qingcanyin.utils

import android.os.Environment
import cn.alvidor.qingcanyin.XinYiApplication
import java.io.File

object ChatFileUtils {
    //保存路径  格式：Android/data/PackageName
    val ROOT_DIR = "Android/data/${XinYiApplication.getContext().packageName}"
    /**
     * 录音下载保存路径
     */
    val AUDIO_SAVE_DIR = getDir("audio")
    /**
     * 录音时长
     */
    var DEFAULT_MAX_AUDIO_RECORD_TIME_SECOND = 120

    /**
     * 视频下载保存路径
     */
    val VIDEO_SAVE_DIR = getDir("video")
    /**
     * 图片下载保存路径
     */
    val PHOTO_SAVE_DIR = getDir("photo")
    /**
     * 文件下载保存路径
     */
    val DOWN_SAVE_DIR = getDir("download")

    /**
     * 是否挂载了SD卡
     */
    fun isSDCardAvailable(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * name : 栏目名称
     */
    fun getDir(name: String): String? {
        val dir = StringBuilder()
        if(isSDCardAvailable() ){
            dir.append(getExternalStoragePath())
        }else{
            dir.append(getCachePath())
        }
        // For name "audio" on mounted storage this gives <storage
        // root>/Android/data/<package>/audio/, always ending in a separator.
        dir.append(name).append(File.separator)
        return if(createDirs(dir.toString())){
            dir.toString()
        }else{
            return null
        }
    }

    /**
     * 获取保存路径（SD卡）
     */
    fun getExternalStoragePath(): String {
        // Reads ROOT_DIR, which is why ROOT_DIR is declared above the directory properties: object
        // properties initialise in order, and getDir runs during that initialisation.
        val sdDir = Environment.getExternalStorageDirectory()
        return "${sdDir.absolutePath}${File.separator}$ROOT_DIR${File.separator}"
    }

    /**
     * 获取保存路径（缓存）
     */
    fun getCachePath(): String? {
        val context = XinYiApplication.getContext()
        return context.cacheDir?.let { "${it.absolutePath}/" }
    }

    /**
     * 创建多级目录
     */
    fun createDirs(dirPath: String) : Boolean {
        val dir = File(dirPath)
        // An existing directory counts as success; otherwise the result of mkdirs decides, so a
        // plain file at this path gives false.
        return if (dir.exists() && dir.isDirectory) true else dir.mkdirs()
    }

}
