/*
 * Decodes QR codes from the live camera or from one gallery image and routes each result through
 * scanResult. Group and friend URIs are Base64-decoded and open a detail screen. Login URIs are
 * sent back to the caller unchanged through setResult. Any other text is shown in a dialog with a
 * copy button. The camera starts in onStart, stops in onStop and is released in onDestroy.
 * Spotting is paused while a gallery image is decoded, so camera frames cannot deliver a second
 * result at the same time.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.ui.fragment.MainChatFragment
import cn.alvidor.qingcanyin.ui.widget.LoadingDialogBuilder
import cn.alvidor.qingcanyin.utils.ExecutorServiceUtils
import cn.alvidor.qingcanyin.xyToast
import cn.zt.common.dialog.custom.TextDialogBuilder
import cn.zt.common.dialog.simple.SimpleDialogBtnClickListener
import com.blankj.utilcode.util.EncodeUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import kotlinx.android.synthetic.main.activity_scan_code.*
import org.jetbrains.anko.startActivity

class ScanCodeActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_scan_code
    }

    override fun init() {
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener { finish() }

        // The library calls the delegate with each decoded frame. If the camera fails to open, the
        // screen closes, since it has nothing else to show.
        zView.setDelegate(object : QRCodeView.Delegate {
            override fun onScanQRCodeSuccess(result: String?) {
                scanResult(result)
            }

            override fun onScanQRCodeOpenCameraError() {
                xyToast("打开相机失败！")
                finish()
            }
        })

        // The lambda captures this local flag to track the flashlight. It starts as false on the
        // assumption that the light is off when the screen opens, and each tap flips it and swaps
        // the icon.
        var light = false
        btn_switch.setOnClickListener {
            if (light) {
                zView.closeFlashlight()
                btn_switch.setImageResource(R.drawable.scan_ic_light)
                light = false
            } else {
                zView.openFlashlight()
                btn_switch.setImageResource(R.drawable.scan_ic_light_checked)
                light = true
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // startCamera here pairs with stopCamera in onStop, so the camera is released whenever the
        // screen is hidden and reopened when it comes back.
        zView.startCamera()
        zView.startSpotAndShowRect()
    }

    override fun onStop() {
        zView.stopCamera()

        super.onStop()
    }

    override fun onDestroy() {
        zView.onDestroy()

        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add("相册")?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            ?.setOnMenuItemClickListener {

                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .isCamera(false)
                    .sizeMultiplier(0.5f)
                    .glideOverride(100, 100)
                    .withAspectRatio(1, 1)
                    .isGif(false)
                    .openClickSound(true)
                    .previewEggs(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)

                return@setOnMenuItemClickListener false
            }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker is set to single selection, so only the first chosen item is read.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            val selList = PictureSelector.obtainMultipleResult(data)
            val localMedia = selList[0]

            val dialogBuilder = LoadingDialogBuilder(this)
            dialogBuilder.title("解析中")
            val dialog = dialogBuilder.show()

            // Spotting stops so that camera frames cannot call scanResult while the picked image
            // is being decoded, and it restarts on the UI thread once decoding ends.
            zView.stopSpot()

            ExecutorServiceUtils.executorService.execute {
                // The decode runs on the shared executor to keep it off the main thread. A null
                // result reaches the retry branch of scanResult.
                val decodeQRCode = QRCodeDecoder.syncDecodeQRCode(localMedia.path)

                runOnUiThread {
                    scanResult(decodeQRCode)

                    dialog.cancel()

                    zView.startSpot()
                }
            }
        }
    }

    fun scanResult(result: String?) {
        // Without a code, a toast is shown and spotting restarts, so the user can try again.
        if (result == null) {
            xyToast("未检测到二维码，请重试！")
            zView.startSpotAndShowRect()
        } else {
            if (result.startsWith("qcc://addGroup?data=")) {
                //添加群
                val scanResult = result.substring(20)

                val decodeGroupCode = String(EncodeUtils.base64Decode(scanResult))

                startActivity<GroupDetailsActivity>(
                    "groupCode" to decodeGroupCode.toInt()
                )

                finish()
            } else if (result.startsWith("qcc://addFriend?data=")) {
                //添加好友
                val scanResult = result.substring(21)

                val decodeOpenid = String(EncodeUtils.base64Decode(scanResult))
                startActivity<UserDetailsActivity>(
                    "openId" to decodeOpenid
                )

                finish()
            } else if (result.startsWith("qcc://qrcodeLogin?data=")) {
                //二维码登录
                val qrCode = result.substring(23)

                val data = Intent()
                data.putExtra("qrCode", qrCode)

                setResult(MainChatFragment.START_SCAN_RESULT, data)

                finish()
            } else {
                // Unrecognised text ends up here. Closing the dialog through either button
                // restarts spotting through the dismiss listener.
                TextDialogBuilder(this)
                    .title("结果")
                    .message(result)
                    .addButton("取消")
                    .addButton("复制", SimpleDialogBtnClickListener { _, _ ->
                        val systemService = getSystemService(Context.CLIPBOARD_SERVICE)
                        // The as? cast gives null when the service is not a ClipboardManager, and
                        // then the copy and the toast are skipped.
                        val cm = systemService as? ClipboardManager
                        if (cm != null) {
                            val clipData = ClipData.newPlainText("test", result)
                            cm.primaryClip = clipData

                            xyToast("复制成功")
                        }
                    })
                    .setOnDismissListener {
                        zView.startSpotAndShowRect()
                    }
                    .show()
            }
        }
    }
}
