/*
 * Declares chat operations: loading conversation and message lists, sending to a friend or a
 * group, and updating pin, read, deletion and status flags. Every call returns an RxJava
 * Observable of a Response wrapper, and the updates wrap a String. Friend calls name peers by
 * openid strings, and group calls use an Int group code.
 */
package cn.alvidor.qingcanyin.mvp.model.imodel

import cn.alvidor.qingcanyin.entity.ChatInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.entity.SendToFriendInfo
import cn.alvidor.qingcanyin.entity.message.MessageInfo
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.ui.fragment.BaseFragment
import io.reactivex.Observable

interface IChatModel : IModel {
    fun getChatList(openId : String) : Observable<Response<List<ChatInfo>>>
    /**
     * msgId and order are plain Strings, and the interface sets no format or range for them.
     */
    fun getFriendSendMsgList(friend_openid : String, openid : String, msgId: String, order : String, lifecycle : BaseActivity?) : Observable<Response<List<MessageInfo>>>
    fun getGroupSendMsgList(groupCode: Int, msgId : String, order: String, lifecycle: BaseActivity?): Observable<Response<List<MessageInfo>>>
    fun sendToFriend(from_openid : String, to_openid : String, sendData : String, lifecycle : BaseActivity?) : Observable<Response<SendToFriendInfo>>
    fun sendToGroup(groupCode : Int, openId : String, sendData : String, to_openid : String, lifecycle: BaseActivity?) : Observable<Response<SendToFriendInfo>>

    fun setChatTop(lmid : Int, istop : Int, lifecycle : BaseFragment? = null) : Observable<Response<String>>
    /**
     * isTop defaults to -1, and remarks and nickname default to null. Unlike the other chat
     * updates, the fragment here has no default and must be passed.
     */
    fun setTopUserLastMsg(friend_openid : String, isTop : Int = -1, remarks : String? = null, nickname : String? = null, lifecycle : BaseFragment) : Observable<Response<String>>
    fun setLastMsgRead(lastMsgId : Int, lifecycle: BaseFragment?= null) : Observable<Response<String>>
    fun setChatRead(friendId : String, lifecycle: BaseActivity? = null): Observable<Response<String>>
    fun setGroupRead(groupCode: Int, msgIds: String, lifecycle: BaseActivity?): Observable<Response<String>>
    fun deleteUserLastMsg(lastMsgId : Int, lifecycle: BaseFragment?= null) : Observable<Response<String>>
    fun setFriendMsgStatus(friendOpenid: String, msgId : Int, status : Int, lifecycle: BaseActivity? = null) : Observable<Response<String>>
    /**
     * This overload adds an openId and needs a non-null activity. The other overload takes a
     * nullable activity that defaults to null.
     */
    fun setFriendMsgStatus(openId: String, friend_openid: String, msgId : Int, status : Int, lifecycle: BaseActivity) : Observable<Response<String>>
    fun setGroupMsgStatus(groupCode: Int, msgId:Int, status: Int, lifecycle: BaseActivity? = null): Observable<Response<String>>
}
