/*
 * Repeat step for holding the emotion delete button: while the activity's mDelEmotion flag is set
 * and the input box has text, it posts activity.mRunnable again after 100 ms.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.widget.EditText
import android.widget.ImageView

import cn.alvidor.qingcanyin.R

internal class EmotionDeleteRunnable(private val listener: EmotionDeleteTouchListener) : Runnable {
    override fun run() {
        val activity = listener.activity
        if (activity.mDelEmotion) {
            val et_message = activity.findViewById<EditText>(R.id.et_message)
            if (et_message.text?.isNotEmpty() == true) {
                activity.findViewById<ImageView>(R.id.iv_delete_emotion)
                    .postDelayed(activity.mRunnable, 100)
            }
        }
    }

}
