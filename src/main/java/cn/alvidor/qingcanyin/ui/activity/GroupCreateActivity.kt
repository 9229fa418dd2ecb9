/*
 * Creates a chat group from a name, a chosen member list and an optional icon. Members come back
 * from UserSelectionActivity as JSON in onActivityResult and replace the contents of list. The
 * adapter is backed by that same list and shows each member's cached icon and nickname. The icon
 * path comes from the picture-selector result. When the menu item is tapped and the checks pass,
 * the icon is uploaded first if one was picked. GroupModel.createGroup is then called, and the
 * returned group is appended to the locally saved group list before the screen closes.
 */
package cn.alvidor.qingcanyin.ui.activity

import cn.alvidor.qingcanyin.api.APIUtils
import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.joinToString
import cn.alvidor.qingcanyin.mvp.model.FileModel
import cn.alvidor.qingcanyin.mvp.model.GroupModel
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.toJson
import cn.alvidor.qingcanyin.toList
import cn.alvidor.qingcanyin.ui.widget.RecyclerViewDivider
import cn.alvidor.qingcanyin.utils.CacheUtils
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.xyToast
import cn.zt.common.dialog.custom.TextDialogBuilder
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import kotlinx.android.synthetic.main.group_activity_create.*
import org.jetbrains.anko.startActivityForResult

class GroupCreateActivity : BaseActivity() {

    /**
     * The adapter, the selection launch and the create request all use this same list, so it is
     * changed in place with clear and addAll rather than replaced.
     */
    val list = arrayListOf<String>()
    /**
     * Local file path of the chosen icon; while it is empty the group is created with an empty
     * icon URL.
     */
    private var iconPath = ""
    override fun layoutId(): Int {
        return R.layout.group_activity_create
    }

    override fun init() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // Returns false so the touch is not consumed; it only hides the keyboard when the calendar
        // or the member list is touched.
        val onTouchListener = View.OnTouchListener { v, event ->
            KeyboardUtils.hideSoftInput(v)
            false
        }

        circleMonthView.setOnTouchListener(onTouchListener)
        rv_users.setNestedScrollingEnabled(false)
        rv_users.setOnTouchListener(onTouchListener)
        rv_users.addItemDecoration(RecyclerViewDivider(this))
        rv_users.adapter = adapter
        iv_icon.setOnClickListener(this)
    }

    override fun onButtonClick(view: View) {
        when (view) {
            tv_user_add -> {
                // The current selection is sent as JSON under userList, and the current user's
                // openid, wrapped in brackets, is sent under disabledList.
                startActivityForResult<UserSelectionActivity>(UserSelectionActivity.CODE,
                        "userList" to list.toJson(),
                        "disabledList" to "[" + DataUtils.getUserInfo().openid + "]")
            }
            iv_icon -> {
                ConstUtils.headSelection(activity = this)
            }
        }
    }

    /**
     * A row whose user DataUtils.getUserInfo cannot find gets no icon or name bound.
     */
    private val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.main_item_address_contact
            , list) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper?.run {
                DataUtils.getUserInfo(item ?: "")?.let {
                    Glide.with(mContext).load(it.iconUrl).apply(ConstUtils.userRequestOptions)
                            .into(getView<ImageView>(R.id.iv_icon))
                    setText(R.id.tv_name, it.nickname)
                }
            }
        }

        // notifyDataSetChanged redraws every row from what is cached now, and each position that
        // CacheUtils.getUsers reports through the callback is redrawn again with
        // notifyItemChanged.
        fun refreshList() {
            CacheUtils.getUsers(data) {
                notifyItemChanged(it)
            }
            notifyDataSetChanged()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Item id 1 is the id that onOptionsItemSelected matches to start creating the group.
        menu?.add(0, 1, 0, "完成")?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            1 -> {
                // The checks run in order: an empty name is reported first, then an empty member
                // list, and nothing is sent while either fails.
                if (et_name.text.isNullOrEmpty()) {
                    xyToast("群名不能为空")
                } else if (list.size == 0) {
                    xyToast("请邀请群成员")
                } else {
                    // iconUrl is the icon URL, or an empty string when no icon was picked; the group
                    // name itself is read from et_name.
                    val createGroup = fun(iconUrl: String) {
                        // The member ids are joined by the project's joinToString extension; on
                        // success the returned group is appended to the saved list and the screen
                        // finishes.
                        GroupModel().createGroup(iconUrl, et_name.text.toString(), list.joinToString())
                                .request(this@GroupCreateActivity) {
                                    val gList = DataUtils.getGroupList()
                                    gList.add(it)
                                    DataUtils.saveGroupList(gList)
                                    finish()
                                }
                    }
                    if (iconPath.isNotEmpty()) {
                        // The builder is kept so onProgress can rewrite the message of the dialog
                        // that is already showing.
                        var dialogBuilder = TextDialogBuilder(this).message("头像上传中···")
                        val dialog = dialogBuilder.show()
                        FileModel().uploadFile(iconPath, object : FileModel.UploadFileCallback {
                            override fun onProgress(progress: Double) {
                                dialogBuilder.message("头像上传中···$progress%")
                            }

                            override fun onSuccess(fileKey: String) {
                                // The group is created only after the upload succeeds; the URL is
                                // the file address (APIUtils.URL_FILE) plus the returned file key.
                                createGroup(APIUtils.URL_FILE + fileKey)
                            }

                            // The dialog is closed whether or not the upload worked; after a
                            // failed upload no group is created and the user stays on this screen.
                            override fun onFinish(isSuccess: Boolean) {
                                dialog.cancel()
                                if (!isSuccess) {
                                    xyToast("头像上传失败")
                                }
                            }
                        })
                    } else {
                        // No icon was chosen, so the group is created at once with an empty icon
                        // URL.
                        createGroup("")
                    }
                }
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // UserSelectionActivity's CODE serves as both the request code and the result code, so
        // both must equal it; RESULT_OK is not checked in this branch.
        if (requestCode == UserSelectionActivity.CODE
                && requestCode == resultCode) {
            data?.getStringExtra("userList")?.let {
                list.clear()
                list.addAll(it.toList(String::class.java))
                adapter.refreshList()
            }
        } else if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // Only the first selected item is used, and its compressed path is preferred,
                    // then the cropped path, then the original.
                    val media = PictureSelector.obtainMultipleResult(data)[0]
                    iconPath = if (media.isCompressed) media.compressPath else if (media.isCut) media.cutPath else media.path
                    Glide
                            .with(this)
                            .load("file://$iconPath")
                            .into(iv_icon)
                }
            }
        }
    }
}
