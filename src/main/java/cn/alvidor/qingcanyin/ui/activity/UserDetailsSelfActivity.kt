/*
 * Shows the user's own profile from userInfo and lets them change the avatar, sex, age, nickname
 * and signature. init and onResume both call refreshView, which copies userInfo into the views.
 * onButtonClick opens a picker dialog or an EditFragment in fl_content for each row. Every choice
 * goes through update, which sends only the changed field through iUserModel, writes it back into
 * userInfo, saves it and refreshes the views. A new avatar arrives in onActivityResult, is
 * uploaded with FileModel, and its URL is then passed to update.
 */
package cn.alvidor.qingcanyin.ui.activity

import cn.alvidor.qingcanyin.api.APIUtils
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.xyToast
import cn.alvidor.qingcanyin.entity.ImageViewInfo
import cn.alvidor.qingcanyin.mvp.model.FileModel
import cn.alvidor.qingcanyin.mvp.model.UserModel
import cn.alvidor.qingcanyin.mvp.model.imodel.IUserModel
import cn.alvidor.qingcanyin.ui.fragment.EditFragment
import cn.alvidor.qingcanyin.ui.widget.ListMenuDialogBuilder
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.utils.DataUtils.saveUserInfo
import cn.alvidor.qingcanyin.utils.DataUtils.userInfo
import cn.zt.common.dialog.custom.TextDialogBuilder
import cn.zt.common.utils.ViewUtils

import com.blankj.utilcode.util.FragmentUtils
import com.bumptech.glide.Glide
import com.flyco.dialog.widget.ActionSheetDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.previewlibrary.GPreviewBuilder

import kotlinx.android.synthetic.main.user_activity_details_self.*

import org.jetbrains.anko.startActivity

/**
 * 用户个人，可编辑
 */
class UserDetailsSelfActivity : BaseActivity() {

    override fun layoutId() = R.layout.user_activity_details_self

    override fun init() {
        findViewById<TextView>(R.id.tv_code).text = "${userInfo.ucode}"
        refreshView()

        findViewById<ImageView>(R.id.iv_qrcode).setOnClickListener {
            startActivity<QrcodeActivity>()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshView()
    }

    private fun refreshView() {
        // The same URL and request options load into both the blurred background view and the
        // avatar view.
        Glide.with(this)
            .load(userInfo.iconUrl)
            .apply(ConstUtils.userRequestOptions)
            .apply {
                into(findViewById<ImageView>(R.id.iv_bg))
                into(findViewById<ImageView>(R.id.iv_icon))
            }

        // Only a stored sex of 1 shows 男; any other value, including 0 or -1, shows 女.
        findViewById<TextView>(R.id.tv_sex).text = if (userInfo.sex == 1) "男" else "女"
        findViewById<TextView>(R.id.tv_nickname).text = userInfo.nickname
        findViewById<TextView>(R.id.tv_code).text = "${userInfo.ucode}"
        findViewById<TextView>(R.id.tv_age).text = "${userInfo.age}"
        findViewById<TextView>(R.id.tv_signature).text = userInfo.signature
    }

    override fun onButtonClick(view: View) {
        when (view) {
            findViewById<ImageView>(R.id.iv_icon) -> {
                // Tapping the avatar offers a full-size preview at position 0 or the edit flow at
                // position 1.
                val mBuilder = ActionSheetDialog(this, arrayOf("查看大图","编辑"), null)
                    .isTitleShow(false)
                mBuilder.setOnOperItemClickL { parent, view, pos, id ->            //设置item的点击事件
                    when (pos) {
                        // The preview receives the avatar's visible screen rectangle as bounds,
                        // along with its URL, as its single item.
                        0 -> GPreviewBuilder.from(this@UserDetailsSelfActivity)
                            .setData(listOf(ImageViewInfo(userInfo.iconUrl).apply { findViewById<ImageView>(R.id.iv_icon).getGlobalVisibleRect(bounds) }))
                            .setCurrentIndex(0)
                            .setSingleFling(true)
                            .setDrag(false)
                            .setType(GPreviewBuilder.IndicatorType.Dot)
                            .start()
                        1 -> ConstUtils.headSelection(activity = this@UserDetailsSelfActivity)
                    }
                    mBuilder.dismiss()
                }
                mBuilder.show()
            }
            findViewById<LinearLayout>(R.id.ll_sex) -> {
                // The menu index is sex minus one, so a stored 1 preselects 男 at 0 and a stored 2
                // preselects 女 at 1. Picking index 1 sends sex = 2. The dialog is kept in the
                // field so update can cancel it.
                dialog = ListMenuDialogBuilder(this).title("性别").initMenu(arrayListOf("男","女"), userInfo.sex - 1) { dialog, which ->
                    update(sex = which + 1)
                }.show()
            }
            findViewById<LinearLayout>(R.id.ll_age) -> {
                val list = arrayListOf<String>()
                // This gives 101 entries, from 0 to 100, so the row index equals the age. Picking
                // row 30 sends age 30, and the stored age preselects its own row.
                for (i in 0..100) list.add("$i")
                dialog = ListMenuDialogBuilder(this).title("年龄").initMenu(list, userInfo.age) { dialog, which ->
                    update(age = which)
                }.show()
            }
            findViewById<LinearLayout>(R.id.ll_nickname) -> {
                // The app bar is flattened while the EditFragment covers fl_content; update and
                // onBackPressed set it back to 2dp.
                appbar.commonViewDelegate.elevation = ViewUtils.dp2px(0f)
                val nickname = userInfo.nickname
                FragmentUtils.add(supportFragmentManager,
                    EditFragment.newInstance("修改昵称", nickname?:""){
                        update(nickname = it)
                    }, R.id.fl_content, false, true)
            }
            findViewById<LinearLayout>(R.id.ll_signature) -> {
                appbar.commonViewDelegate.elevation = ViewUtils.dp2px(0f)
                FragmentUtils.add(supportFragmentManager,
                    EditFragment.newInstance("修改签名", tv_signature.text.toString()){
                        update(signature = it)
                    }, R.id.fl_content, false, true)
            }

            findViewById<ImageView>(R.id.iv_back) -> onBackPressed()
        }
    }

    private var dialog: AlertDialog? = null
    /**
     * Null and -1 mean "unchanged", so each caller passes only the field it edited, and the server
     * call receives the same defaults for the rest.
     */
    private fun update(iconUrl: String?=null, nickname: String?=null, signature: String?=null, sex: Int=-1, age: Int=-1) {
        // The callback mirrors the sent values into userInfo and saves them, so refreshView and
        // the next onResume show the new data.
        request(iUserModel.setUserInfo(iconUrl, nickname, signature, sex, age),this){
            val info = userInfo
            if (null != iconUrl){
                info.iconUrl = iconUrl
            }
            if (null != nickname){
                info.nickname = nickname
            }
            if (null != signature){
                info.signature = signature
            }
            if (sex != -1){
                info.sex = sex
            }
            if (age != -1){
                info.age = age
            }
            saveUserInfo(info)

            refreshView()
            // This closes whichever editor opened the change, the list dialog or the top fragment.
            // For the avatar flow neither is open, and both calls leave the screen as it is.
            dialog?.cancel()
            supportFragmentManager.popBackStack()
            appbar.commonViewDelegate.elevation = ViewUtils.dp2px(2f)
        }
    }

    override fun onBackPressed() {
        appbar.commonViewDelegate.elevation = ViewUtils.dp2px(2f)
        super.onBackPressed()
    }

    /**
     * This is the single model instance that update uses for every profile change.
     */
    private val iUserModel: IUserModel = UserModel()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> // 图片选择结果回调
                if (resultCode == Activity.RESULT_OK) {
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，以取压缩路径为准
                    val selectMedia = PictureSelector.obtainMultipleResult(data)[0]

                    val path = if (selectMedia.isCompressed) { // 如果图片已压缩，则返回压缩后的路径
                        selectMedia.compressPath
                    } else if (selectMedia.isCut){ // 如果图片已裁剪，则返回裁剪后的路径
                        selectMedia.cutPath
                    } else {
                        selectMedia.path
                    }

                    // The builder is kept so onProgress can rewrite the message; for example, a
                    // progress of 45.5 shows 头像上传中···45.5%.
                    val dialogBuilder = TextDialogBuilder(this).message("头像上传中···")
                    val dialog = dialogBuilder.show()
                    FileModel().uploadFile(path, object : FileModel.UploadFileCallback{
                        override fun onSuccess(fileKey: String) {
                            // The avatar URL is URL_FILE followed by the returned key. update then
                            // sends it, stores it and reloads both images.
                            update(iconUrl = APIUtils.URL_FILE + fileKey)
                        }

                        override fun onProgress(progress: Double) {
                            dialogBuilder.message("头像上传中···$progress%")
                        }

                        override fun onFinish(isSuccess: Boolean) {
                            // The progress dialog closes on either outcome; only a failure shows a
                            // toast.
                            dialog.cancel()
                            if (!isSuccess){
                                xyToast("头像上传失败")
                            }
                        }
                    })

                }
            else -> {
            }
        }

    }

}
