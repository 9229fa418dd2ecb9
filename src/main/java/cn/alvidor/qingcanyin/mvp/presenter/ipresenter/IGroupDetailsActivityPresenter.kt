/*
 * Presenter contract for reading a group's members and changing membership, group settings and the
 * caller's per-group settings, each keyed by group_code.
 */
package cn.alvidor.qingcanyin.mvp.presenter.ipresenter

interface IGroupDetailsActivityPresenter : IPresenter {
    fun getGroupMembersList(group_code: Int)
    fun inviteUserBindGroup(group_code: Int, openids: java.util.ArrayList<String>)
    fun refreshGroupInfo(group_code: Int)
    fun userUnbindGroup(group_code: Int)
    fun userSetUnGroup(group_code: Int)
    fun setGroupInfo(
        group_code: Int,
        group_name: String? = null,
        group_desc: String? = null,
        group_icon: String? = null
    )
    /**
     * The String overload defaults to null and this one defaults to -1. A call with group_code
     * alone matches both and will not compile, so pass at least one named argument.
     */
    fun setGroupInfo(
        group_code: Int,
        group_plus_type: Int = -1,
        group_invite_type: Int = -1,
        group_auto_type: Int = -1
    )
    fun setGroupUserInfo(
        group_code: Int,
        nickname: String? = null,
        is_top: Int = -1,
        message_model: Int = -1

    )
}
