/*
 * Presenter contract for loading or refreshing a user's info and for friend actions, all keyed by
 * openid.
 */
package cn.alvidor.qingcanyin.mvp.presenter.ipresenter

interface IUserDetailsActivityPresenter : IPresenter {
    fun refreshUserInfo(openid:String)
    fun getUserInfo(openid: String)
    fun applyFriend(openid: String,remark:String)
    fun setFriendToBlacklist(openid: String)
    fun unbindFriend(openid: String)
}
