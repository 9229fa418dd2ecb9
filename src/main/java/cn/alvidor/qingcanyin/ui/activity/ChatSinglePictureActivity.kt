/*
 * Shows one picture message full screen with pinch zoom, pan and rotation. The image from the
 * "picturePath" extra is loaded by Glide into a GestureImageView, whose controller settings then
 * set the zoom and fit limits. A confirmed single tap closes the screen; the other gesture
 * callbacks are left empty.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.view.Gravity
import android.view.MotionEvent

import cn.alvidor.qingcanyin.R

import com.alexvasilkov.gestures.Settings
import com.alexvasilkov.gestures.views.GestureImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * 图片消息显示
 *
 */
class ChatSinglePictureActivity : BaseActivity() {
    override fun isSetStatusBar() = false

    override fun layoutId(): Int {
        return R.layout.chat_activity_picture
    }

    override fun init() {
        val pictureUrl = intent.getStringExtra("picturePath")

        // Glide's RESOURCE strategy caches only the decoded, transformed image on disk, not the
        // original data.
        Glide.with(thisActivity)
            .load(pictureUrl)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
            .into(findViewById<GestureImageView>(R.id.iv_show))

        val controller = findViewById<GestureImageView>(R.id.iv_show).controller
        // Zoom is capped at 2x, may overshoot by a further factor of 2 during a gesture, and the
        // image is fitted inside the view and centred, with 100px of overscroll allowed on each
        // axis.
        controller.settings
            .setMaxZoom(2f)
            .setDoubleTapZoom(-1f)
            .setPanEnabled(true)
            .setZoomEnabled(true)
            .setDoubleTapEnabled(true)
            .setRotationEnabled(true)
            .setRestrictRotation(true)
            .setOverzoomFactor(2f)
            .setFillViewport(false)
            .setFitMethod(Settings.Fit.INSIDE)
            .setGravity(Gravity.CENTER)
            .setOverscrollDistance(100f, 100f)
        findViewById<GestureImageView>(R.id.iv_show)
            .controller
            .setOnGesturesListener(object : com.alexvasilkov.gestures.GestureController.OnGestureListener {
                override fun onDown(event: MotionEvent) {
                }

                // Returning false leaves these taps to the controller's own handling, such as
                // double-tap zoom.
                override fun onSingleTapUp(event: MotionEvent): Boolean {
                    return false
                }

                // Using the confirmed tap rather than tap-up keeps a double tap from closing the
                // screen.
                override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                    finish()
                    return true
                }

                override fun onDoubleTap(event: MotionEvent): Boolean {
                    return false
                }

                override fun onUpOrCancel(event: MotionEvent) {
                }

                override fun onLongPress(event: MotionEvent) {
                }
            })
    }

}
