package cn.alvidor.qingcanyin.ui.activity

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import cn.alvidor.qingcanyin.R

/**
 * Holds the delete key: touching down arms repeated deletion and schedules the first check after
 * 400 ms.
 */
internal class EmotionDeleteTouchListener(internal val activity: ChatSingleActivity) :
    View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                activity.mDelEmotion = true
                activity.findViewById<ImageView>(R.id.iv_delete_emotion).postDelayed(
                    EmotionDeleteRunnable(this), 400
                )
            }
            // Lifting the finger or a cancelled gesture clears the flag, so a pending runnable that
            // fires later does nothing.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> activity.mDelEmotion = false
            MotionEvent.ACTION_MOVE -> activity.mDelEmotion = true
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false
    }

}
