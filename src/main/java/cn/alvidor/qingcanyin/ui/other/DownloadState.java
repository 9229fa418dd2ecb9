package cn.alvidor.qingcanyin.ui.other;

/**
 * Download status codes; the values are not contiguous, so compare against the named constants
 * rather than ranges.
 */
public interface DownloadState {
    //失败
    int DOWNLOAD_ERROR = -1;
    //未下载
    int DOWNLOAD_NOT = 0;
    //下载中
    int DOWNLOADING = 2;
    //下载完成
    int DOWNLOAD_COMPLETED = 3;
    //下载取消
    int DOWNLOAD_CANCELLED = 6;

}
