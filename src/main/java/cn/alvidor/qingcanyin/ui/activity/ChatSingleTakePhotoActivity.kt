/*
 * Shows a full-screen, portrait camera screen that takes either a photo or a video and returns the
 * result to the calling activity. init sets up the camera view: where videos are saved, which
 * capture modes are on, the tip text and the quality. It also registers listeners that turn each
 * outcome into a result code and finish the screen. A photo written by saveBitmap returns 1001, a
 * recorded video returns 1002, and a camera that fails to open returns 1003; photos and videos
 * pass their file in the "path" extra. onResume and onPause forward the lifecycle to the camera
 * view, and onStart hides the system bars.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.View
import android.view.WindowManager
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.utils.ChatFileUtils
import com.cjt2325.cameralibrary.JCameraView
import com.cjt2325.cameralibrary.listener.ErrorListener
import com.cjt2325.cameralibrary.listener.JCameraListener
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ChatSingleTakePhotoActivity : BaseActivity() {

    private var jCameraView: JCameraView? = null

    override fun layoutId(): Int {
        this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        return R.layout.chat_activity_single_take_photo
    }

    override fun isSetStatusBar(): Boolean {
        return false
    }

    override fun init() {
        jCameraView = findViewById<JCameraView>(R.id.jcameraview)
        //设置视频保存路径
        val file = File(ChatFileUtils.VIDEO_SAVE_DIR)
        // The video folder is created up front so the camera view has an existing directory to
        // write recordings into.
        if (!file.exists()) {
            file.mkdirs()
        }
        jCameraView?.setSaveVideoPath(ChatFileUtils.VIDEO_SAVE_DIR)
        // both photo capture and video recording
        jCameraView?.setFeatures(259)
        jCameraView?.setTip("轻触拍照,长按摄像")
        jCameraView?.setMediaQuality(1600000)
        jCameraView?.setErrorLisenter(object : ErrorListener {
            override fun onError() {
                Log.e("拍照", "打开Camera失败回调")
                val returnIntent = Intent()
                // Only a failure to open the camera ends the screen; a missing audio permission is
                // just logged and the camera stays open.
                setResult(1003, returnIntent)
                finish()
            }

            override fun AudioPermissionError() {
                Log.e("拍照", "没有录取权限回调")
            }
        })
        jCameraView?.setJCameraLisenter(object : JCameraListener {
            override fun captureSuccess(bitmap: Bitmap) {
                // When PHOTO_SAVE_DIR is null the captured bitmap is dropped, and the activity
                // neither sets a result nor finishes.
                ChatFileUtils.PHOTO_SAVE_DIR?.let { p ->
                    val path = saveBitmap(bitmap, p)
                    val returnIntent = Intent()
                    returnIntent.putExtra("path", path)
                    setResult(1001, returnIntent)
                    finish()
                }
            }

            // The camera view has already written the video under VIDEO_SAVE_DIR; only its url is
            // passed back, and the first frame is not used.
            override fun recordSuccess(url: String, firstFrame: Bitmap) {
                val returnIntent = Intent()
                returnIntent.putExtra("path", url)
                setResult(1002, returnIntent)
                finish()
            }
        })
        jCameraView?.setLeftClickListener { finish() }
    }

    override fun onStart() {
        super.onStart()

        // API 19 and later get sticky immersive mode, so bars revealed by a swipe hide again;
        // older versions only hide the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        } else {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_FULLSCREEN
            decorView.systemUiVisibility = option
        }
    }

    override fun onResume() {
        super.onResume()
        if (jCameraView != null) {
            jCameraView?.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (jCameraView != null) {
            jCameraView?.onPause()
        }
    }

    /**
     * Writes the bitmap as a PNG named Snap_<current millis>.png in dir and returns its absolute
     * path, or "" if opening or writing the file throws.
     */
    fun saveBitmap(bm: Bitmap, dir: String): String {
        var path = ""
        val f = File(dir, "Snap_" + System.currentTimeMillis() + ".png")
        // Any file with the same name is removed first so the stream writes a fresh file.
        if (f.exists()) {
            f.delete()
        }
        try {
            FileOutputStream(f).use { out ->
                bm.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            path = f.absolutePath
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return path
    }
}
