/*
 * Wraps the group endpoints of the messaging API as Observables. Each method gathers its arguments
 * plus the current user's openid from DataUtils.userInfo and passes them, with a remote method
 * name, to requestSign. It then sends the result through a service call and applies init with the
 * caller's activity. Nothing is subscribed here, so no request goes out until the caller
 * subscribes. The update methods send only the fields the caller supplies, with null and -1
 * meaning "leave out".
 */
package cn.alvidor.qingcanyin.mvp.model

import cn.alvidor.qingcanyin.api.APIGroupService
import cn.alvidor.qingcanyin.api.APIService
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.GroupMemberInfo
import cn.alvidor.qingcanyin.entity.GroupMsgReadInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.mvp.model.imodel.IGroupModel
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.init
import io.reactivex.Observable

class GroupModel : IGroupModel {
    /**
     * Uses the default base URL, and all typed group responses come through this service.
     */
    override val apiGroupService: APIGroupService = APIUtils.getService(APIGroupService::class.java)
    /**
     * A generic service used where only a string response is needed, here by applyGroup and
     * setUserLeaveGroup.
     */
    private val apiService: APIService = APIUtils.getService(APIService::class.java)

    /**
     * The current user is the applicant, and remarks is sent as given, even when empty.
     */
    override fun applyGroup(groupCode: Int, remarks: String, lifecycle: BaseActivity?): Observable<Response<String>> {
        return apiService.requestString(
                requestSign(
                        "message.Group.applyGroup",
                        "openid" to DataUtils.userInfo.openid,
                        "groupcode" to groupCode,
                        "remarks" to remarks)
        ).init(lifecycle)
    }

    /**
     * create_openid is the acting current user and openid is the member being removed, so the two
     * may differ.
     */
    override fun setUserLeaveGroup(groupCode: Int, openId: String, lifecycle: BaseActivity?): Observable<Response<String>> {
        return apiService.requestString(
                requestSign(
                        "message.Group.setUserLeaveGroup",
                        "create_openid" to DataUtils.userInfo.openid,
                        "groupcode" to groupCode,
                        "openid" to openId)
        ).init(lifecycle)
    }

    /**
     * Looks up a group by its numeric code on behalf of the current user.
     */
    override fun getGroupInfo(groupCode: Int, lifecycle: BaseActivity?): Observable<Response<GroupInfo>> {
        return apiGroupService.getInfoToGroupCode(
                requestSign(
                        "message.Group.getInfoToGroupCode",
                        "openid" to DataUtils.userInfo.openid,
                        "groupcode" to groupCode
                )
        ).init(lifecycle)
    }

    /**
     * openIds is one pre-joined string passed through unchanged, unlike inviteUserBindGroup, which
     * joins a list itself.
     */
    override fun createGroup(icon: String, groupName: String, openIds: String, lifecycle: BaseActivity?): Observable<Response<GroupInfo>> {
        return apiGroupService.createGroup(
                requestSign(
                        "message.Group.creatGroup",
                        "create_openid" to DataUtils.userInfo.openid,
                        "icon" to icon,
                        "groupname" to groupName,
                        "openids" to openIds)
        ).init(lifecycle)
    }

    /**
     * Fetches the group's member list as requested by the current user.
     */
    override fun getGroupMembers(groupCode: Int, lifecycle: BaseActivity?): Observable<Response<List<GroupMemberInfo>>> {
        return apiGroupService.getGroupMembers(
                requestSign(
                        "message.Group.getGroupMembersList",
                        "openid" to DataUtils.userInfo.openid,
                        "groupcode" to groupCode
                )
        ).init(lifecycle)
    }

    /**
     * Makes a partial update of the current user's own settings in a group: a null nickname, or -1
     * for isTop or messageModel, leaves that key out. For example, nickname null, isTop 1 and
     * messageModel -1 send only openid, groupcode and istop.
     */
    override fun setGroupUserInfo(groupCode: Int, nickname: String?, isTop: Int, messageModel: Int, lifecycle: BaseActivity?): Observable<Response<String>> {
        val list = arrayListOf("openid" to DataUtils.userInfo.openid, "groupcode" to groupCode)
        if (nickname != null)
            list.add("nickname" to nickname)
        if (isTop != -1)
            list.add("istop" to isTop)
        if (messageModel != -1)
            list.add("messagemodel" to messageModel)

        // This requestSign overload takes the pair list built above instead of varargs.
        val map = requestSign("message.Group.setGroupUserInfo", list)
        return apiGroupService.setGroupUserInfo(map)
                .init(lifecycle)
    }

    /**
     * Makes a partial update of the group itself under the same rule, omitting null strings and -1
     * flags, so only openid and groupcode are always sent.
     */
    override fun setGroupInfo(groupCode: Int, groupName: String?, groupDesc: String?, groupIcon: String?, groupPlusType: Int, groupInviteType: Int, groupAutoType: Int, lifecycle: BaseActivity?): Observable<Response<String>> {
        val list = arrayListOf("openid" to DataUtils.userInfo.openid, "groupcode" to groupCode)
        if (groupName != null)
            list.add("groupname" to groupName)
        if (groupDesc != null)
            list.add("groupdesc" to groupDesc)
        if (groupIcon != null)
            list.add("groupicon" to groupIcon)
        if (groupPlusType != -1)
            list.add("groupplustype" to groupPlusType)
        if (groupInviteType != -1)
            list.add("groupinvitetype" to groupInviteType)
        if (groupAutoType != -1)
            list.add("groupautotype" to groupAutoType)

        val map = requestSign("message.Group.setGroupInfo", list)
        // Goes through the setGroupUserInfo service method, and only the
        // message.Group.setGroupInfo name in the parameters sets it apart from a user settings
        // update.
        return apiGroupService.setGroupUserInfo(map)
                .init(lifecycle)
    }

    /**
     * Unbinds the current user from the group, reusing the setGroupUserInfo service method with
     * its own remote method name.
     */
    override fun userUnbindGroup(groupCode: Int, lifecycle: BaseActivity?): Observable<Response<String>> {
        val map = requestSign(
                "message.Group.userUnbindGroup",
                arrayListOf("openid" to DataUtils.userInfo.openid, "groupcode" to groupCode)
        )
        return apiGroupService.setGroupUserInfo(map)
                .init(lifecycle)
    }

    /**
     * Has the same shape as userUnbindGroup but names message.Group.setUngroup, a different remote
     * action with the same two parameters.
     */
    override fun userSetUnGroup(groupCode: Int, lifecycle: BaseActivity?): Observable<Response<String>> {
        val map = requestSign(
                "message.Group.setUngroup",
                arrayListOf("openid" to DataUtils.userInfo.openid, "groupcode" to groupCode)
        )
        return apiGroupService.setGroupUserInfo(map)
                .init(lifecycle)
    }

    /**
     * Uses a message.Message method rather than a message.Group one to list the read details of
     * one message in the group.
     */
    override fun getGroupMsgReadDetails(groupCode: Int, msgId: Int, lifecycle: BaseActivity?): Observable<Response<List<GroupMsgReadInfo>>> {
        return apiGroupService.getGroupMsgReadDetails(
                requestSign(
                        "message.Message.getGroupMsgReadDetails",
                        "openid" to DataUtils.userInfo.openid,
                        "groupcode" to groupCode,
                        "msgid" to msgId
                )
        ).init(lifecycle)
    }

    /**
     * The current user is sent as apply_openid. The ids are joined with joinToString's default ",
     * " separator, so ["a", "b"] becomes "a, b", and an empty list sends an empty string.
     */
    override fun inviteUserBindGroup(groupCode: Int, openids: ArrayList<String>, lifecycle: BaseActivity?): Observable<Response<String>> {
        return apiGroupService.inviteUserBindGroup(
                requestSign(
                        "message.Group.inviteUserBindGroup",
                        "apply_openid" to DataUtils.userInfo.openid,
                        "groupcode" to groupCode,
                        "openids" to openids.joinToString()
                )
        ).init(lifecycle)
    }
}
