/*
 * Screen for a file message that downloads the file named by the "fileKey" extra and lets the user
 * open or re-download it. init starts a download through DownloadManager, and the listener updates
 * one button from the download thread via runOnUiThread. The button's text doubles as the state: a
 * click compares it to DOWN_OPEN_FILE or DOWN_START_LOAD to decide between opening the saved file
 * and starting a fresh download. fileEntity holds the current download and is replaced on each
 * restart.
 */
package cn.alvidor.qingcanyin.ui.activity

import cn.alvidor.qingcanyin.api.APIUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.utils.DownloadEntity
import cn.alvidor.qingcanyin.utils.DownloadManager
import cn.alvidor.qingcanyin.utils.Utils

/**
 * 针对下载信息
 *
 */
class ChatSingleDownloadActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.chat_single_download
    }

    private var fileKey: String? = null
    private var fileEntity: DownloadEntity? = null//文件下载实体
    /**
     * These strings are shown on the button and also compared against its text in onButtonClick,
     * so changing one changes both the label and the click behaviour.
     */
    internal val DOWN_OPEN_FILE = "打开"
    private val DOWN_RELOAD_FILE = "重新下载"
    internal val DOWN_START_LOAD = "下载"
    private val DOWN_CANCELLED_LOAD = "取消下载"


    override fun init() {
        fileKey = intent.getStringExtra("fileKey")
        findViewById<TextView>(R.id.tv_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_download).setOnClickListener(this)
        // The download URL is the file endpoint plus the key; the returned entity supplies the
        // size, path and type used later.
        fileEntity = DownloadManager.startDownload(APIUtils.URL_FILE + fileKey, downloadListener, false)
    }

    private val downloadListener = object : cn.alvidor.qingcanyin.utils.DownloadListener {

        override fun progress(progress: Long) {
            runOnUiThread {
                val btnDownload = findViewById<Button>(R.id.btn_download)
                // Shows a whole percentage: 512000 of 1024000 bytes gives 512000*100/1024000 = 50;
                // with no known size the divisor falls back to 1.
                btnDownload.text = "${progress * 100 / (fileEntity?.fileInfo?.size ?: 1)}"
            }
        }

        override fun success(entity: DownloadEntity) {
            runOnUiThread {
                val btnDownload = findViewById<Button>(R.id.btn_download)
                btnDownload.text = DOWN_OPEN_FILE
            }
        }

        override fun fail() {
            runOnUiThread {
                val btnDownload = findViewById<Button>(R.id.btn_download)
                btnDownload.text = DOWN_START_LOAD
            }
        }

        override fun finishInfo(entity:DownloadEntity?) {
            entity?.let {
                runOnUiThread {
                    entity.fileInfo?.let {
                        val tvProgress = findViewById<TextView>(R.id.tv_progress)
                        // Integer division gives whole megabytes, so 5,500,000 bytes shows as 5.
                        tvProgress.text = "${it.name}  ${it.size / 1024 / 1024}"
                    }
                    val btnDownload = findViewById<Button>(R.id.btn_download)
                    btnDownload.text = if (entity.isSuccess) DOWN_OPEN_FILE else DOWN_START_LOAD
                }
            }
        }

    }


    override fun onButtonClick(view: View) {
        super.onButtonClick(view)
        when (view.id) {
            R.id.btn_download -> {
                val btnDownload = findViewById<Button>(R.id.btn_download)

                // Opening needs both the entity and a saved path; otherwise the click does
                // nothing.
                if (btnDownload.text == DOWN_OPEN_FILE) {//点击打开
                    fileEntity?.let {
                        it.path?.let {
                            Utils.openFile(this, it, fileEntity?.fileInfo?.type)
                        }
                    }
                } else if (btnDownload.text == DOWN_START_LOAD) {//点击下载
                    // Any other text, such as a progress number, makes a click do nothing.
                    fileEntity = DownloadManager.startNewDownload(APIUtils.URL_FILE + fileKey, downloadListener)
                }

            }
            R.id.tv_back -> {
                finish()
            }
        }
    }

}
