/*
 * Shows one group's profile and member grid, and lets the user change group settings, invite
 * members, apply to join, leave the group or dissolve it. init asks the presenter for fresh group
 * info and members, and the presenter reports back through refreshGroupInfoComplete and
 * refreshGroupMembers. onResume renders whatever DataUtils has cached for the same groupCode.
 * Every settings change goes through the presenter's setGroupInfo or setGroupUserInfo, whose
 * completion re-reads the cache and closes the open list dialog or edit fragment. The groupInfo
 * field is shared state: creator rights, invite rights and most click handlers depend on it, and
 * they do nothing until it has been loaded.
 */
package cn.alvidor.qingcanyin.ui.activity

import cn.alvidor.qingcanyin.api.APIUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.GroupMemberInfo
import cn.alvidor.qingcanyin.entity.ImageViewInfo
import cn.alvidor.qingcanyin.getColorRes
import cn.alvidor.qingcanyin.mvp.model.FileModel
import cn.alvidor.qingcanyin.mvp.model.GroupModel
import cn.alvidor.qingcanyin.mvp.presenter.GroupDetailsActivityPresenter
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.IGroupDetailsActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IGroupDetailsActivityView
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.toJson
import cn.alvidor.qingcanyin.toList
import cn.alvidor.qingcanyin.ui.adapter.GroupDetailsMemberAdapter
import cn.alvidor.qingcanyin.ui.fragment.EditFragment
import cn.alvidor.qingcanyin.ui.widget.ListMenuDialogBuilder
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.xyToast
import cn.zt.common.dialog.custom.TextDialogBuilder
import cn.zt.common.dialog.simple.SimpleDialogBtnClickListener

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.flyco.dialog.listener.OnBtnClickL
import com.flyco.dialog.widget.ActionSheetDialog
import com.flyco.dialog.widget.NormalDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.previewlibrary.GPreviewBuilder

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.group_activity_details.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class GroupDetailsActivity : BaseActivity(), IGroupDetailsActivityView {
    private lateinit var iGroupDetailsActivityPresenter: IGroupDetailsActivityPresenter
    /**
     * Reading this before init assigns it throws IllegalStateException. It comes from the
     * launching intent, and is 0 when the extra is missing.
     */
    var groupCode by Delegates.notNull<Int>()
        private set
    /**
     * Holds the most recent dialog from the options menu, or null when the menu could not be
     * shown.
     */
    private var menuDialog: AlertDialog? = null
    /**
     * The most recent settings list dialog; setGroupInfoComplete and the leave or dissolve
     * callbacks cancel it.
     */
    private var dialog: AlertDialog? = null
    private var groupInfo: GroupInfo? = null
    /**
     * Backing list for the member grid, shared with the adapter. When the user may invite, it ends
     * with one empty GroupMemberInfo.
     */
    private val members = arrayListOf<GroupMemberInfo>()
    private val groupDetailsMemberAdapter = GroupDetailsMemberAdapter(members)
    /**
     * Strings returned by the user picker. They are sent back to the picker as JSON the next time
     * it opens, so earlier choices carry over.
     */
    private val list = arrayListOf<String>()

    override fun <T> getInterface(): T {
        // Calls the view interface's default body through super<>, not the base class's.
        return super<IGroupDetailsActivityView>.getInterface()
    }

    override fun layoutId(): Int {
        return R.layout.group_activity_details
    }

    override fun init() {
        setSupportActionBar(toolbar_main)
        clickBlankArea2HideSoftInput()
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_main.setNavigationOnClickListener { onBackPressed() }
        rv_groupMembers.isNestedScrollingEnabled = false
        // Shows six members per row.
        rv_groupMembers.layoutManager = GridLayoutManager(this, 6)
        rv_groupMembers.adapter = groupDetailsMemberAdapter
        groupCode = intent.getIntExtra("groupCode", 0)
        iGroupDetailsActivityPresenter = GroupDetailsActivityPresenter(this)
        iGroupDetailsActivityPresenter.refreshGroupInfo(groupCode)
        iGroupDetailsActivityPresenter.getGroupMembersList(groupCode)
        groupDetailsMemberAdapter.setOnItemClickListener { _, _, position ->
            val isInvite = (groupInfo?.groupInviteType
                    ?: 1) == 2 || isCreator()
            //末尾的空成员项为邀请入口
            if (isInvite && TextUtils.isEmpty(members[position].openid)) {
                startActivityForResult<UserSelectionActivity>(UserSelectionActivity.CODE, "userList" to list.toJson())
            } else {
                startActivity<UserDetailsActivity>("openId" to members[position].openid)
            }
        }
        refreshLayout_groupDetails.setOnRefreshListener {
            iGroupDetailsActivityPresenter.refreshGroupInfo(groupCode)
            iGroupDetailsActivityPresenter.getGroupMembersList(groupCode)
        }
        iv_qrcode.setOnClickListener {
            startActivity<QrcodeActivity>("groupInfo" to groupInfo?.toJson())
        }
    }

    override fun onResume() {
        super.onResume()
        // Renders the cached data at once, without waiting for a network round trip; both
        // callbacks accept null.
        refreshGroupInfoComplete(DataUtils.getGroupInfo(groupCode))
        refreshGroupMembers(DataUtils.getGroupMembers(groupCode))
    }

    override fun onButtonClick(v: View) {
        when (v) {
            btn_send_message -> {
                //跳转单聊
                if (groupInfo != null && groupInfo!!.inGroup == 1) {
                    startActivity<ChatSingleActivity>("groupCode" to groupCode)
                } else {
                    var editText: EditText? = null
                    // Builds the dialog body with Anko: a padded FrameLayout holding an EditText
                    // that blocks emoji. The EditText is captured in a var so the confirm callback
                    // can read it.
                    val layout = (this as Context).frameLayout {
                        setPadding(dip(10), dip(20), dip(20), dip(10))
                        editText = editText {
                            padding = dip(10)
                            filters = ConstUtils.noEmojiFilters
                        }
                    }
                    TextDialogBuilder(this).addView(layout)
                            .title("申请加入群组")
                            .message("请填写备注信息")
                            .addButton("取消")
                            .addButton(SpanUtils()
                                    .append("确定")
                                    .setForegroundColor(getColorRes(R.color.colorPrimary)).create(),
                                    SimpleDialogBtnClickListener { _, _ ->
                                        groupInfo?.let {
                                            // Sends the join request with the loaded group's own
                                            // code and the remark, using an empty string if the
                                            // field is missing.
                                            GroupModel().applyGroup(it.groupCode, (editText?.text ?: "").toString())
                                                    .request(this@GroupDetailsActivity)
                                        }
                                    })
                            .show()
                }
            }
            tv_groupMember -> {
                startActivity<GroupMemberListActivity>("groupCode" to groupCode)
            }
            tv_groupIsTopTitle -> {
                groupInfo?.let { _groupInfo ->
                    dialog = ListMenuDialogBuilder(this)
                            .title("消息置顶")
                            .initMenu(arrayListOf("不置顶", "置顶"), _groupInfo.top) { _, selected: Int ->
                                iGroupDetailsActivityPresenter.setGroupUserInfo(groupCode, is_top = selected)
                            }
                            .show()
                }
            }
            tv_groupMsgModelTitle -> {
                groupInfo?.let { _groupInfo ->
                    dialog = ListMenuDialogBuilder(this)
                            .title("免打扰模式")
                            .initMenu(arrayListOf("新消息提醒", "新消息不提醒"), _groupInfo.messageModel - 1) { _, selected: Int ->
                                iGroupDetailsActivityPresenter.setGroupUserInfo(groupCode, message_model = selected + 1)
                            }
                            .show()
                }
            }
            tv_groupInviteTypeTitle -> {
                groupInfo?.let { _groupInfo ->
                    dialog = ListMenuDialogBuilder(this)
                            .title("邀请方式")
                            .initMenu(arrayListOf("仅群主", "所有成员"), _groupInfo.groupInviteType - 1) { _, selected: Int ->
                                iGroupDetailsActivityPresenter.setGroupInfo(groupCode, group_invite_type = selected + 1)
                            }
                            .show()
                }
            }
            tv_groupPlusTypeTitle -> {
                groupInfo?.let { _groupInfo ->
                    dialog = ListMenuDialogBuilder(this)
                            .title("加群方式")
                            .initMenu(arrayListOf("仅可邀请加入", "邀请或申请加入"), _groupInfo.groupPlusType - 1) { _, selected: Int ->
                                iGroupDetailsActivityPresenter.setGroupInfo(groupCode, selected + 1)
                            }
                            .show()
                }
            }
            tv_groupAutoTypeTitle -> {
                groupInfo?.let { _groupInfo ->
                    dialog = ListMenuDialogBuilder(this)
                            .title("加群验证方式")
                            .initMenu(arrayListOf("审核后加入", "直接加入"), _groupInfo.groupAutoType - 1) { _, selected: Int ->
                                iGroupDetailsActivityPresenter.setGroupInfo(groupCode, group_auto_type = selected + 1)
                            }
                            .show()
                }
            }
            rl_group -> {
                //只有群组创建者能修改群名称
                if (isCreator()) {
                    val groupName = groupInfo?.groupName ?: ""
                    // The edit fragment goes into R.id.frameLayout, is not hidden, and is added to
                    // the back stack, so the popBackStack in setGroupInfoComplete closes it once
                    // the save succeeds.
                    FragmentUtils.add(supportFragmentManager, EditFragment.newInstance("群名称", groupName) {
                        // The new name is passed as the second positional argument of
                        // setGroupInfo.
                        iGroupDetailsActivityPresenter.setGroupInfo(groupCode, it)
                    }, R.id.frameLayout, false, true)
                }
            }
            ll_group -> {
                //只有群组创建者能编辑
                if (isCreator()) {
                    val groupDescription = groupInfo?.groupDescription ?: ""
                    FragmentUtils.add(supportFragmentManager, EditFragment.newInstance("群简介", groupDescription) {
                        iGroupDetailsActivityPresenter.setGroupInfo(groupCode, group_desc = it)
                    }, R.id.frameLayout, false, true)
                }
            }
            iv_icon -> {
                // Opens a one-image preview of the group icon, using a dot indicator with dragging
                // turned off.
                val showLargeIcon = fun() {
                    GPreviewBuilder.from(this@GroupDetailsActivity)
                            .setData(listOf(ImageViewInfo(groupInfo?.groupIcon)
                                    .apply {
                                        // Copies the icon's on-screen rectangle into the preview
                                        // item's bounds, so the preview can start from where the
                                        // icon sits.
                                        iv_icon.getGlobalVisibleRect(bounds)
                                    }))
                            .setCurrentIndex(0)
                            .setSingleFling(true)
                            .setDrag(false)
                            .setType(GPreviewBuilder.IndicatorType.Dot)
                            .start()
                }
                // Only the creator gets the choice between viewing and editing the icon; everyone
                // else goes straight to the preview.
                if (isCreator()) {
                    ActionSheetDialog(this, arrayOf("查看大图", "编辑"), null)
                            .isTitleShow(false)
                            .apply {
                                setOnOperItemClickL { _, _, position: Int, _ ->
                                    when (position) {
                                        0 -> showLargeIcon.invoke()
                                        // onActivityResult handles a PictureConfig.CHOOSE_REQUEST
                                        // result by uploading the first picked image as the new
                                        // icon.
                                        1 -> ConstUtils.headSelection(activity = this@GroupDetailsActivity)
                                    }
                                    this.dismiss()
                                }
                            }
                            .show()
                } else {
                    showLargeIcon.invoke()
                }
            }
            tv_groupCardTitle -> {
                // Prefills the editor with the group card currently shown; the saved text becomes
                // the user's own group nickname through setGroupUserInfo.
                FragmentUtils.add(supportFragmentManager, EditFragment.newInstance("编辑群名片", tv_groupCard.text.toString()) {
                    iGroupDetailsActivityPresenter.setGroupUserInfo(groupCode, it)
                }, R.id.frameLayout, false, true)
            }
        }
    }

    override fun refreshGroupInfoComplete(groupInfo: GroupInfo?) {
        // A null result keeps the previous info on screen and only stops the refresh indicator.
        if (groupInfo != null) {
            this.groupInfo = groupInfo
            // One Glide request is sent into two targets, the small icon and the background image.
            Glide.with(this).load(groupInfo.groupIcon)
                    .apply(ConstUtils.groupRequestOptions)
                    .apply {
                        into(iv_icon)
                        into(iv_bg)
                    }
            tv_groupName.text = groupInfo.groupName
            tv_groupCode.text = "${groupInfo.groupCode}"
            // refreshGroupMembers overwrites this count with the size of the member list when it
            // arrives.
            tv_groupMemberCount.text = "${groupInfo.userNumber}"
            tv_groupDescription.text = groupInfo.groupDescription
            tv_groupCreateTime.text = String.format("本群创建于：${groupInfo.cTime}")
            tv_groupIsTop.text = if (groupInfo.top == 1) "置顶" else "不置顶"
            tv_groupMsgModel.text = if (groupInfo.messageModel == 1) "新消息提醒" else "新消息不提醒"
            // The management section is shown only to the creator. isCreator reads the field
            // assigned just above, so that assignment has to come first.
            rl_groupManager.visibility = if (isCreator()) View.VISIBLE else View.GONE
            tv_groupInviteType.text = if (groupInfo.groupInviteType == 1) "仅群主" else "所有成员"
            tv_groupPlusType.text = if (groupInfo.groupPlusType == 1) "邀请加入" else "申请加入"
            tv_groupAutoType.text = if (groupInfo.groupAutoType == 1) "审核后加入" else "直接加入"
            btn_send_message.text = if (groupInfo.inGroup == 1) "发送消息" else "申请加入"
            // The button stays visible for members, who can send messages, and for groups whose
            // plus type is 2, where non-members can apply. Otherwise it is hidden.
            btn_send_message.visibility = if (groupInfo.inGroup == 1 || groupInfo.groupPlusType == 2) {
                View.VISIBLE
            } else View.GONE
        }
        // Runs even when the info is null, so a pull-to-refresh always ends.
        refreshLayout_groupDetails.finishRefresh()
    }

    override fun refreshGroupMembers(members: List<GroupMemberInfo>?) {
        if (members != null) {
            this@GroupDetailsActivity.members.clear()
            this@GroupDetailsActivity.members.addAll(members)
            // The count is taken before the invite placeholder is added. For example, 5 real
            // members show "5" while the grid holds 6 cells.
            tv_groupMemberCount.text = "${this@GroupDetailsActivity.members.size}"
            val isInvite = (groupInfo?.groupInviteType
                    ?: 1) == 2 || isCreator()
            // This empty entry is the invite cell that the item click listener in init recognises
            // by its empty openid.
            if (isInvite) this@GroupDetailsActivity.members.add(GroupMemberInfo())
            //查找当前用户信息
            members.find { it.openid == DataUtils.getUserInfo().openid }?.run {
                tv_groupCard.text = this.groupNickname
            }
        }
        // Redraws the grid even when members is null.
        groupDetailsMemberAdapter.refreshList()
    }

    override fun setGroupUserInfoComplete(isSuccess: Boolean) {
        // Uses the same success handling as group-level changes.
        setGroupInfoComplete(isSuccess)
    }

    /**
     * On failure nothing is refreshed or closed, so the dialog or edit fragment stays open.
     */
    override fun setGroupInfoComplete(isSuccess: Boolean) {
        if (isSuccess) {
            refreshGroupInfoComplete(DataUtils.getGroupInfo(groupCode))
            refreshGroupMembers(DataUtils.getGroupMembers(groupCode))
            dialog?.cancel()
            // Pops the top back-stack entry, which is the edit fragment if one was opened through
            // FragmentUtils.add.
            supportFragmentManager.popBackStack()
        }
    }

    override fun userUnbindGroupComplete(isSuccess: Boolean) {
        // Closes any open dialog and this screen. If the top activity is a ChatSingleActivity,
        // that is finished too.
        dialog?.cancel()
        finish()
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity is ChatSingleActivity) {
            topActivity.finish()
        }
    }

    override fun userSetUnGroupComplete(isSuccess: Boolean) {
        dialog?.cancel()
        finish()
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity is ChatSingleActivity) {
            topActivity.finish()
        }
    }

    override fun inviteUserBindGroupComplete(isSuccess: Boolean) {
        if (isSuccess) xyToast("成功发送邀请!")
    }

    private fun isCreator(): Boolean {
        // Compares the creator's openid with the logged-in user's; with no groupInfo loaded the
        // result is false.
        groupInfo?.run {
            return this.createOpenId == DataUtils.getUserInfo().openid
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Adds one untitled action item showing the "more" icon; its selection is handled in
        // onOptionsItemSelected.
        menu?.add("")?.setIcon(R.drawable.ic_more_vertical)
                ?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Any selected item opens the menu, but only after groupInfo has loaded; the creator can
        // only dissolve the group and other members can only leave. The -1 index preselects
        // nothing.
        menuDialog = if (item != null && groupInfo != null) {
            if (isCreator()) {
                ListMenuDialogBuilder(this)
                        .title("菜单")
                        .initMenu(arrayListOf("解散群组"), -1) { _, _: Int ->
                            val confirmDialog = NormalDialog(this)
                            confirmDialog.title("提示")
                                    .content("确定解散群组吗?")
                                    .style(1)
                                    .show()
                            // The first button only closes the confirmation. The second closes it
                            // and then asks the presenter to dissolve the group.
                            confirmDialog.setOnBtnClickL(OnBtnClickL {
                                confirmDialog.dismiss()
                            }, OnBtnClickL {
                                confirmDialog.dismiss()
                                iGroupDetailsActivityPresenter.userSetUnGroup(groupCode)
                            })
                        }
                        .show()
            } else {
                ListMenuDialogBuilder(this)
                        .title("菜单")
                        .initMenu(arrayListOf("退出群组"), -1) { _, _: Int ->
                            val confirmDialog = NormalDialog(this)
                            confirmDialog.title("提示")
                                    .content("确定退出群组吗?")
                                    .style(1)
                                    .show()
                            // Same two-button pattern as above, but confirming leaves the group
                            // instead.
                            confirmDialog.setOnBtnClickL(OnBtnClickL {
                                confirmDialog.dismiss()
                            }, OnBtnClickL {
                                confirmDialog.dismiss()
                                iGroupDetailsActivityPresenter.userUnbindGroup(groupCode)
                            })
                        }
                        .show()
            }
        } else null
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            //选择邀请成员返回
            requestCode == UserSelectionActivity.CODE && requestCode == resultCode -> {
                data?.getStringExtra("userList")?.let {
                    list.clear()
                    // Replaces the stored selection with the returned JSON list, then sends
                    // invites for all of it.
                    list.addAll(it.toList(String::class.java))
                    iGroupDetailsActivityPresenter.inviteUserBindGroup(this.groupCode, this.list)
                }
            }
            //选择群头像返回
            requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK -> {
                // Takes the first picked media item and prefers its compressed path, then its
                // cropped path, and falls back to the original path.
                PictureSelector.obtainMultipleResult(data)[0].run {
                    val filePath = when {
                        this.isCompressed -> this.compressPath
                        this.isCut -> this.cutPath
                        else -> this.path
                    }
                    val dialogBuilder = TextDialogBuilder(this@GroupDetailsActivity)
                            .message("头像上传中···")
                    val uploadDialog = dialogBuilder.show()
                    FileModel().uploadFile(filePath, object : FileModel.UploadFileCallback {
                        override fun onSuccess(fileKey: String) {
                            // The public icon URL is the file base URL from APIUtils followed by
                            // the key returned by the upload.
                            val iconUrl = "${APIUtils.URL_FILE}${fileKey}"
                            iGroupDetailsActivityPresenter.setGroupInfo(groupCode, group_icon = iconUrl)
                        }

                        override fun onProgress(progress: Double) {
                            // Rewrites the message of the progress dialog that is already showing,
                            // appending the reported progress value and a percent sign.
                            dialogBuilder.message("头像上传中···${progress}%")
                        }

                        override fun onFinish(isSuccess: Boolean) {
                            // Closes the progress dialog whether or not the upload succeeded; only
                            // a failure shows a toast.
                            uploadDialog.cancel()
                            if (!isSuccess) xyToast("头像上传失败")
                        }
                    })
                }
            }
        }
    }
}
