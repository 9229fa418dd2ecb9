/*
 * Presenter for a group details screen: each method sends one group request through the request
 * extension, mirrors accepted changes into the DataUtils cache and reports back to the view taken
 * from iView. Reads save the fetched group info or members, then hand them to the view. Writes
 * patch the cached group info or member entry field by field, skipping -1 or null arguments, and
 * tell the view through the complete callback. The view and model are fixed at construction.
 */
package cn.alvidor.qingcanyin.mvp.presenter

import cn.alvidor.qingcanyin.mvp.model.GroupModel
import cn.alvidor.qingcanyin.mvp.model.imodel.IGroupModel
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.IGroupDetailsActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IGroupDetailsActivityView
import cn.alvidor.qingcanyin.mvp.view.IView
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.utils.DataUtils

class GroupDetailsActivityPresenter(override var iView: IView) : IGroupDetailsActivityPresenter {
    /**
     * The as-cast throws ClassCastException at construction if getInterface returns anything that
     * is not an IGroupDetailsActivityView.
     */
    private val iGroupDetailsActivityView = iView.getInterface() as IGroupDetailsActivityView
    private val iGroupModel: IGroupModel = GroupModel()
    override fun refreshGroupInfo(groupCode: Int) {
        // Success caches the info, then shows it; complete calls the empty
        // refreshGroupInfoComplete only when its flag is false, so a true flag returns early and
        // leaves the view to the success path.
        iGroupModel.getGroupInfo(groupCode).request(success = {
            DataUtils.saveGroupInfo(it)
            iGroupDetailsActivityView.refreshGroupInfoComplete(it)
        }, complete = {
            if (it) return@request

            iGroupDetailsActivityView.refreshGroupInfoComplete()
        })
    }

    override fun getGroupMembersList(groupCode: Int) {
        // No complete callback is passed, so the view hears nothing unless the call succeeds; the
        // list is cached under groupCode before display.
        iGroupModel.getGroupMembers(groupCode).request(success = {
            DataUtils.saveGroupMembers(groupCode, it)
            iGroupDetailsActivityView.refreshGroupMembers(it)
        })
    }

    override fun setGroupUserInfo(
        groupCode: Int,
        nickname: String?,
        isTop: Int,
        messageModel: Int
    ) {
        iGroupModel.setGroupUserInfo(groupCode, nickname, isTop, messageModel).request(
            activity,
            complete = {
                iGroupDetailsActivityView.setGroupUserInfoComplete(it)
            },
            success = {
                // keep the locally cached group and member data in step with the server
                DataUtils.getGroupInfo(groupCode)?.apply {
                    // Example: isTop = 1 and messageModel = -1 change only top and keep the cached
                    // message setting; nothing is written if the group is not in the cache.
                    if (isTop != -1) top = isTop
                    if (messageModel != -1) this.messageModel = messageModel
                    DataUtils.saveGroupInfo(this)
                }

                if (nickname!=null) DataUtils.getGroupMember(groupCode,
                    DataUtils.userInfo.openid)?.apply {
                    // Only the current user's entry, looked up by userInfo.openid, gets the new
                    // nickname; the group's whole cached member list is then saved again.
                    groupNickname = nickname
                    DataUtils.getGroupMembers(groupCode)?.apply {
                        DataUtils.saveGroupMembers(groupCode, this)
                    }
                }
            }
        )
    }

    override fun setGroupInfo(
        groupCode: Int,
        groupName: String?,
        groupDesc: String?,
        groupIcon: String?
    ) {
        GroupModel().setGroupInfo(groupCode, groupName, groupDesc, groupIcon).request(
            activity,
            complete = {
                iGroupDetailsActivityView.setGroupUserInfoComplete(it)
            },
            success = {
                DataUtils.getGroupInfo(groupCode)?.apply {
                    // Null arguments leave cached fields as they are, so a call with only
                    // groupIcon set rewrites just the icon before saving.
                    if (groupName != null) this.groupName = groupName
                    if (groupDesc != null) this.groupDescription = groupDesc
                    if (groupIcon != null) this.groupIcon = groupIcon
                    DataUtils.saveGroupInfo(this)
                }
            }
        )
    }

    override fun setGroupInfo(
        groupCode: Int,
        groupPlusType: Int,
        groupInviteType: Int,
        groupAutoType: Int
    ) {
        // The three text fields are sent as null, so this call changes only the join, invite and
        // auto settings.
        iGroupModel.setGroupInfo(
            groupCode,
            null,
            null,
            null,
            groupPlusType,
            groupInviteType,
            groupAutoType
        ).request(
            activity,
            complete = {
                iGroupDetailsActivityView.setGroupInfoComplete(it)
            },
            success = {
                // -1 marks a setting that was left unchanged
                DataUtils.getGroupInfo(groupCode)?.apply {
                    if (groupPlusType != -1) this.groupPlusType = groupPlusType
                    if (groupInviteType != -1) this.groupInviteType = groupInviteType
                    if (groupAutoType != -1) this.groupAutoType = groupAutoType
                    DataUtils.saveGroupInfo(this)
                }
            })
    }

    override fun userUnbindGroup(groupCode: Int) {
        // The success callback is empty, so the view learns the outcome only from the complete
        // flag; the next two methods work the same way.
        iGroupModel.userUnbindGroup(groupCode).request(activity, complete = {
            iGroupDetailsActivityView.userUnbindGroupComplete(it)
        }, success = {})
    }
    override fun userSetUnGroup(groupCode: Int) {
        iGroupModel.userSetUnGroup(groupCode).request(activity, complete = {
            iGroupDetailsActivityView.userSetUnGroupComplete(it)
        }, success = {})
    }

    override fun inviteUserBindGroup(groupCode: Int, openids: java.util.ArrayList<String>) {
        iGroupModel.inviteUserBindGroup(groupCode, openids).request(activity, complete = {
            iGroupDetailsActivityView.inviteUserBindGroupComplete(it)
        }, success = {})
    }
}
