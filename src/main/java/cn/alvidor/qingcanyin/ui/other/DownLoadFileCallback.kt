package cn.alvidor.qingcanyin.ui.other

import cn.alvidor.qingcanyin.entity.FileDownLoadInfo

/**
 * Empty defaults let implementers override only what they need; DownloadTask posts onFinish
 * through the application handler and calls the others directly.
 */
interface DownLoadFileCallback {

    /**
     * 下载开始回调
     * @param downLoadInfo 下载信息
     */
    fun onStart(downLoadInfo: FileDownLoadInfo) {

    }

    /**
     * 下载进度回调
     *
     * @param progress 下载进度
     * @param downLoadInfo 下载信息
     */
    fun onProgress(progress: Double, downLoadInfo: FileDownLoadInfo) {

    }

    /**
     * 下载成功回调
     *
     * @param downLoadInfo 下载信息
     */
    fun onSuccess(downLoadInfo: FileDownLoadInfo) {

    }

    /**
     * 下载失败回调
     *
     * @param e            异常信息
     * @param downLoadInfo 下载信息
     */
    fun onError(e: Throwable, downLoadInfo: FileDownLoadInfo) {

    }

    fun onFinish(isSuccess: Boolean, downLoadInfo: FileDownLoadInfo) {

    }
}
