/*
 * Shows one group's icon, code, name and description and lets the user change the icon, name or
 * description. newInstance loads the group from DataUtils and keeps a callback that the host uses
 * to show an EditFragment. init fills the views through refresh and wires the click handlers. A
 * name or description edit goes through an EditFragment and then GroupModel on the server, after
 * which the local copy is saved, the editor popped and the views redrawn. An icon change starts a
 * picture pick, and onActivityResult uploads the chosen file and sends the resulting URL to the
 * server before saving it locally.
 */
package cn.alvidor.qingcanyin.ui.fragment

import cn.alvidor.qingcanyin.api.APIUtils
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.mvp.model.FileModel
import cn.alvidor.qingcanyin.mvp.model.GroupModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.xyToast
import cn.zt.common.dialog.custom.TextDialogBuilder
import cn.zt.common.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig

class GroupEditFragment : BaseFragment() {

    /**
     * Set only by newInstance; each EditFragment built for a name or description change is handed
     * to it so the host decides how to show it.
     */
    private lateinit var mEditCallback: (EditFragment) -> Unit

    companion object {
        fun newInstance(groupCode: Int, editCallback: (EditFragment) -> Unit): GroupEditFragment {
            val fragment = GroupEditFragment()
            // getGroupInfo can yield null here, and init then shows a toast and closes the
            // activity.
            fragment.groupInfo = DataUtils.getGroupInfo(groupCode)
            fragment.mEditCallback = editCallback
            return fragment
        }
    }

    override fun layoutId(): Int {
        return R.layout.group_fragment_edit
    }

    override fun init() {
        // Without cached group data there is nothing to show, so the activity closes before any
        // view is filled or listener set.
        if (groupInfo == null) {
            xyToast("请更新数据后重试")
            activity!!.finish()
            return
        }
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { view -> activity!!.finish() }
        refresh()
        view!!.findViewById<ImageView>(R.id.iv_icon).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_name).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_desc).setOnClickListener(this)
    }

    private var groupInfo: GroupInfo? = null

    override fun onButtonClick(view: View) {
        val groupInfo = groupInfo ?: return
        // Each branch compares the clicked view with a fresh lookup of one of the three views
        // registered in init.
        if (view == this.view!!.findViewById<ImageView>(R.id.iv_icon)) {
            // 相册图片选取
            ConstUtils.headSelection(this@GroupEditFragment)
        } else if (view == this.view!!.findViewById<LinearLayout>(R.id.ll_name)) {
            // Local name, stored copy and views change only inside the request callback, after the
            // editor shown through mEditCallback is popped off the back stack.
            mEditCallback(EditFragment.newInstance("修改群名称", groupInfo.groupName) { gName ->
                GroupModel().setGroupInfo(groupInfo.groupCode, gName).request(context) {
                    groupInfo.groupName = gName
                    DataUtils.saveGroupInfo(groupInfo)
                    activity!!.supportFragmentManager.popBackStack()
                    refresh()
                }
            })
        } else if (view == this.view!!.findViewById<LinearLayout>(R.id.ll_desc)) {
            mEditCallback(EditFragment.newInstance("修改群简介", groupInfo.groupDescription) { desc ->
                GroupModel().setGroupInfo(groupInfo.groupCode, groupDesc = desc).request(context) {
                    groupInfo.groupDescription = desc
                    DataUtils.saveGroupInfo(groupInfo)
                    activity!!.supportFragmentManager.popBackStack()
                    refresh()
                }
            })
        }
    }

    fun refresh() {
        val groupInfo = groupInfo ?: return
        Glide.with(this).load(groupInfo.groupIcon).apply(ConstUtils.groupRequestOptions).into(view!!.findViewById<ImageView>(R.id.iv_icon))
        // The numeric group code is shown as decimal text.
        view!!.findViewById<TextView>(R.id.tv_code).text = groupInfo.groupCode.toString() + ""
        view!!.findViewById<TextView>(R.id.tv_name).text = groupInfo.groupName
        view!!.findViewById<TextView>(R.id.tv_desc).text = groupInfo.groupDescription
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 图片选择结果回调
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            // 例如 LocalMedia 里面返回三种path
            // 1.media.getPath(); 为原图path
            // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
            // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
            // 如果裁剪并压缩了，以取压缩路径为准
            val localMedia = PictureSelector.obtainMultipleResult(data)[0]
            // The compressed path takes priority over the cropped path, which takes priority over
            // the original; a cropped and compressed image therefore uploads compressPath.
            var filePath: String = if (localMedia.isCompressed) {
                localMedia.compressPath
            } else {
                if (localMedia.isCut) localMedia.cutPath else localMedia.path
            }
            val builder = TextDialogBuilder(context)
                    .message("头像上传中···")
            val dialog = builder.show()
            FileModel().uploadFile(filePath, object : FileModel.UploadFileCallback {
                override fun onSuccess(fileKey: String) {
                    // 群头像上传成功
                    val groupIcon = "${APIUtils.URL_FILE}$fileKey"
                    // The icon URL is stored in the local copy and saved only inside the request
                    // callback.
                    GroupModel().setGroupInfo(groupInfo?.groupCode ?: 0, groupIcon = groupIcon).request(context) {
                        groupInfo?.let {
                            it.groupIcon = groupIcon
                            refresh()
                            DataUtils.saveGroupInfo(it)
                        }
                    }
                }

                override fun onProgress(progress: Double) {
                    // The raw progress value is placed in the message before a percent sign.
                    builder.message("头像上传中···$progress%")
                }

                override fun onFinish(isSuccess: Boolean) {
                    // The dialog closes on both outcomes, and the toast appears only on failure.
                    dialog.cancel()
                    if (!isSuccess) xyToast("头像上传失败")
                }
            })
        }
    }
}
