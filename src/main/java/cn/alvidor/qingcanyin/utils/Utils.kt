/*
 * Static helpers. One asks the system to view a local file with a given MIME type and shows a
 * toast if starting the activity throws. The other prepares a MediaPlayer on a path to read its
 * duration in milliseconds, returning 0 for a null or empty path.
 */
package cn.alvidor.qingcanyin.utils

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import cn.alvidor.qingcanyin.xyToast
import java.io.File
import java.io.IOException

class Utils {
    companion object {
        /**
         * 打开文件
         */
        fun openFile(context: Context, path: String, type: String?) {
            val intent = Intent()
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(Uri.fromFile(File(path)), type)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                "找不到打开此文件的应用！".xyToast()
            }
        }

        //获取视频时长
        fun getVideoDuration(filePath: String?): Int {
            if(filePath.isNullOrEmpty()){
                return 0;
            }
            var duration = 0
            val player = MediaPlayer()
            try {
                // Preparation errors are printed and not rethrown, so the method still goes on to
                // read the duration.
                player.setDataSource(filePath)
                player.prepare()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
            duration = player.duration
            // Frees the player's native resources before returning.
            player.release()
            return duration
        }
    }
}
