/*
 * Full-screen portrait screen that plays one audio message with the shared video player widget. It
 * reads the "filePath" extra, sets the player up for either a remote URL or a local file, starts
 * playback at once and loads a 200dp thumbnail into the player's thumb view. Back presses and
 * onPause both release every player, so playback never outlives the screen.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.content.pm.ActivityInfo
import android.view.WindowManager

import cn.jzvd.JZVideoPlayer
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.ui.widget.MyJZVideoPlayerStandard
import cn.alvidor.qingcanyin.utils.VideoThumbLoaderUtils

import com.blankj.utilcode.util.SizeUtils

/**
 * 播放音频消息
 *
 */
class ChatSingleAudioActivity : BaseActivity() {
    override fun isSetStatusBar() = false
    override fun layoutId(): Int {
        // The window flags and orientation are set here because layoutId runs before the layout is
        // inflated.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//全屏设置竖屏
        return R.layout.chat_activity_audio
    }

    override fun init() {
        val filePath = intent.getStringExtra("filePath")
        filePath?.let {
            // Any path starting with "http" counts as remote; everything else is treated as a
            // local file and also gets a display name.
            if (filePath.startsWith("http")) {
                findViewById<MyJZVideoPlayerStandard>(R.id.video_player).setUp(
                    filePath, JZVideoPlayer.SCREEN_WINDOW_NORMAL
                )
            } else {
                // The name is the text after the last slash, so "/sdcard/chat/voice.amr" gives
                // "voice.amr"; with no slash, lastIndexOf is -1 and the whole path is kept.
                val fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length)
                findViewById<MyJZVideoPlayerStandard>(R.id.video_player).setUp(
                    filePath,
                    JZVideoPlayer.SCREEN_WINDOW_NORMAL, fileName
                )
            }
            findViewById<MyJZVideoPlayerStandard>(R.id.video_player).startVideo()
            VideoThumbLoaderUtils.instance
                .showThumb(
                    filePath,
                    findViewById<MyJZVideoPlayerStandard>(R.id.video_player).thumbImageView,
                    SizeUtils.dp2px(200f), SizeUtils.dp2px(200f)
                )
        }
    }

    override fun onBackPressed() {
        // Only when the player does not consume the back press itself are the players released and
        // the screen closed.
        if (!JZVideoPlayer.backPress()) {
            JZVideoPlayer.releaseAllVideos()
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        JZVideoPlayer.releaseAllVideos()
    }

}
