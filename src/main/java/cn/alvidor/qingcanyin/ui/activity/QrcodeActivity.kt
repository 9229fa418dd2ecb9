/*
 * Shows a QR code that another user can scan to add the current user as a friend, or to join a
 * group when a non-empty "groupInfo" extra is passed. The name, icon and prompt text are set at
 * once, while the QR bitmap is encoded on a new thread and posted back with runOnUiThread. The
 * encoded URIs use the same prefixes that ScanCodeActivity.scanResult strips.
 */
package cn.alvidor.qingcanyin.ui.activity

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.toInfo
import cn.alvidor.qingcanyin.utils.DataUtils
import com.blankj.utilcode.util.EncodeUtils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_qrcode.*
import org.jetbrains.anko.dip

class QrcodeActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_qrcode
    }

    override fun init() {
        toolbar.setNavigationOnClickListener { finish() }

        val groupInfo = intent.getStringExtra("groupInfo")

        // A missing or empty extra selects the personal branch, which reads the current user from
        // DataUtils.
        if (groupInfo.isNullOrEmpty()) {
            val userInfo = DataUtils.getUserInfo()

            tv_name.text = DataUtils.getUserInfo().nickname
            tv_text.text = "扫一扫二维码，加我好友"
            Glide.with(this).load(userInfo.iconUrl).into(iv_icon)

            Thread(Runnable {
                // The openid is Base64-encoded before it goes into the URI, and scanResult decodes
                // it back. dip(500) converts 500 dp into the pixel size of the bitmap.
                val openId = String(EncodeUtils.base64Encode(userInfo.openid))
                val qrCode =
                    QRCodeEncoder.syncEncodeQRCode("qcc://addFriend?data=" + openId, dip(500))

                runOnUiThread {
                    iv_qrcode.setImageBitmap(qrCode)
                }

            }).run { start() }

        } else {
            toolbar.title = "群二维码"

            val ginf = groupInfo.toInfo(GroupInfo::class.java)

            tv_name.text = ginf.groupName
            tv_text.text = "扫一扫二维码，加入群组"
            Glide.with(this).load(ginf.groupIcon).into(iv_icon)

            Thread(Runnable {
                val groupCode = String(EncodeUtils.base64Encode(ginf.groupCode.toString()))
                val qrCode =
                    QRCodeEncoder.syncEncodeQRCode("qcc://addGroup?data=" + groupCode, dip(500))

                runOnUiThread {
                    iv_qrcode.setImageBitmap(qrCode)
                }

            }).run { start() }
        }

    }
}
