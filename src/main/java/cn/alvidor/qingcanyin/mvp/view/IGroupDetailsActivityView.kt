/*
 * Group details screen callbacks: member and group info refreshes take nullable data defaulting to
 * null, while settings, leave, unbind and invite results arrive as success flags.
 */
package cn.alvidor.qingcanyin.mvp.view

import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.GroupMemberInfo

interface IGroupDetailsActivityView : IView {
    fun refreshGroupMembers(members: List<GroupMemberInfo>? = null)
    fun setGroupInfoComplete(isSuccess: Boolean)
    fun setGroupUserInfoComplete(isSuccess: Boolean)
    fun refreshGroupInfoComplete(groupInfo: GroupInfo? = null)
    fun userSetUnGroupComplete(isSuccess: Boolean)
    fun userUnbindGroupComplete(isSuccess: Boolean)
    fun inviteUserBindGroupComplete(isSuccess: Boolean)
}
