/*
 * Sends chat and message requests to the server. Each method builds a method-name string and
 * key/value parameters, passes them through requestSign, and hands the resulting map to one of two
 * services fetched once from APIUtils. Many calls take the current user's openid from
 * DataUtils.userInfo instead of from an argument. Results come back as RxJava Observables of
 * Response. Calls that take a BaseActivity are wrapped with init, those that take a BaseFragment
 * with initF, and getChatList returns the service Observable unwrapped.
 */
package cn.alvidor.qingcanyin.mvp.model

import android.app.Activity

import cn.alvidor.qingcanyin.api.APIChatService
import cn.alvidor.qingcanyin.api.APIService
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.entity.ChatInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.entity.SendToFriendInfo
import cn.alvidor.qingcanyin.entity.message.MessageInfo
import cn.alvidor.qingcanyin.mvp.model.imodel.IChatModel
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.ui.fragment.BaseFragment
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.init
import cn.alvidor.qingcanyin.initF

import io.reactivex.Observable

class ChatModel : IChatModel {

    /**
     * Created once for each ChatModel; only setLastMsgRead and setChatTop use it, through its
     * generic requestString call.
     */
    private val apiService: APIService = APIUtils.getService(APIService::class.java)

    /**
     * Serves every other call, and several methods share one of its functions while sending
     * different method names and parameters.
     */
    private val apiChatService: APIChatService = APIUtils.getService(APIChatService::class.java)

     override fun setLastMsgRead(lastMsgId: Int, lifecycle: BaseFragment?): Observable<Response<String>> {
        // The read marker is keyed by lmid, the last message id, for the logged-in user rather
        // than a passed openid.
        val params = requestSign("message.Message.setServiceMsgRead", "openid" to DataUtils.userInfo.openid, "lmid" to lastMsgId)
        return apiService.requestString(params).initF(lifecycle)
    }

    /**
     * Unlike the other methods, this one takes the openid as an argument and applies neither init
     * nor initF.
     */
    override fun getChatList(openId:String):Observable<Response<List<ChatInfo>>>{
        val params = requestSign("message.Message.getUserLastMsg","openid" to openId)
        return apiChatService.getChatList(params)
    }

    override fun setChatRead(friendId: String, lifecycle: BaseActivity?): Observable<Response<String>> {
        val params = requestSign("message.Message.setFriendMsgRead", "openid" to DataUtils.userInfo.openid, "friend_openid" to friendId)
        return apiChatService.setChatRead(params).init(lifecycle)
    }
    override fun setGroupRead(groupCode: Int, msgIds: String, lifecycle: BaseActivity?): Observable<Response<String>> {
        // msgIds goes out as one string as given, and the request reuses the setChatRead service
        // function with the group method name.
        val params = requestSign("message.Message.setGroupMsgRead", "openid" to DataUtils.userInfo.openid, "groupcode" to groupCode, "msgids" to msgIds)
        return apiChatService.setChatRead(params).init(lifecycle)
    }

    override fun setTopUserLastMsg(friend_openid:String,isTop:Int,remarks:String?,nickname:String?,lifecycle: BaseFragment): Observable<Response<String>> {
        // Built as a mutable list so optional fields can be appended before the list overload of
        // requestSign runs. Example: with isTop = -1, nickname = null and remarks = "x", only
        // openid, friend_openid and remarks are sent.
        val params = arrayListOf<Pair<String, Any>>("openid" to DataUtils.userInfo.openid,"friend_openid" to friend_openid)
        // -1 leaves the top flag untouched
        if(isTop != -1) params.add("istop" to isTop)
        nickname?.let {  params.add("nickname" to it) }
        remarks?.let {  params.add("remarks" to it) }
        val paramsMap = requestSign("message.Friend.setFriendUserInfo", params)
        return apiChatService.setTopUserLastMsg(paramsMap).initF(lifecycle)
    }

    override fun sendToFriend(from_openid:String,to_openid:String,sendData:String,lifecycle: BaseActivity?): Observable<Response<SendToFriendInfo>>{
        val params =  requestSign("message.Message.sendToFriend","from_openid" to from_openid,"to_openid" to to_openid,"senddata" to sendData)
        return apiChatService.sendToFriend(params).init(lifecycle)
    }

    override fun sendToGroup(groupCode: Int, openId: String, sendData: String, to_openid: String,lifecycle: BaseActivity?): Observable<Response<SendToFriendInfo>> {
        // Reuses the sendToFriend service function, and the group target comes from the method
        // name and the groupcode parameter.
        val params =  requestSign("message.Message.sendToGroup","groupcode" to groupCode,"openid" to openId,"to_openid" to to_openid,"senddata" to sendData)
        return apiChatService.sendToFriend(params).init(lifecycle)
    }
    override fun getFriendSendMsgList(friend_openid:String,openid:String,msgId:String,order:String,lifecycle: BaseActivity?): Observable<Response<List<MessageInfo>>> {
        val params =  requestSign("message.Message.getFriendSendMsgList","friend_openid" to friend_openid,"openid" to openid,"order" to order,"msgid" to msgId)
        return apiChatService.getFriendSendMsgList(params).init(lifecycle)
    }

    override fun getGroupSendMsgList(groupCode: Int, msgId: String, order: String, lifecycle: BaseActivity?): Observable<Response<List<MessageInfo>>> {
        // Unlike the friend version, no openid is sent, only groupcode, order and msgid, through
        // the shared getFriendSendMsgList function.
        val params =  requestSign("message.Message.getGroupSendMsgList","groupcode" to groupCode,"order" to order,"msgid" to msgId)
        return apiChatService.getFriendSendMsgList(params).init(lifecycle)
    }

    override fun setFriendMsgStatus(openId: String, friend_openid: String, msgId: Int, status: Int, lifecycle: BaseActivity): Observable<Response<String>> {
        // This overload takes the openid explicitly, requires a non-null activity and sends
        // through the setTopUserLastMsg service function.
        val params =  requestSign("message.Message.setFriendMsgStatus","openid" to openId,"friend_openid" to friend_openid, "msgid" to msgId,"status" to status)
        return apiChatService.setTopUserLastMsg(params).init(lifecycle)
    }

    override fun setFriendMsgStatus(friendOpenid: String, msgId: Int, status: Int, lifecycle: BaseActivity?): Observable<Response<String>> {
        // This overload fills openid from the logged-in user and sends through the
        // setFriendMsgStatus service function.
        val params =  requestSign("message.Message.setFriendMsgStatus","openid" to  DataUtils.userInfo.openid,"friend_openid" to friendOpenid, "msgid" to msgId,"status" to status)
        return apiChatService.setFriendMsgStatus(params).init(lifecycle)
    }

    override fun setGroupMsgStatus(groupCode: Int, msgId: Int, status: Int, lifecycle: BaseActivity?): Observable<Response<String>> {
        // Same as the friend status call but keyed by groupcode, and it shares the
        // setFriendMsgStatus service function.
        val params =  requestSign("message.Message.setGroupMsgStatus","openid" to  DataUtils.userInfo.openid,"groupcode" to groupCode, "msgid" to msgId,"status" to status)
        return apiChatService.setFriendMsgStatus(params).init(lifecycle)
    }

    override fun deleteUserLastMsg(lastMsgId: Int, lifecycle: BaseFragment?):Observable<Response<String>>{
        // Only lmid is sent, with no openid.
        val params = requestSign("message.Message.deleteUserLastMsg", "lmid" to lastMsgId)
        return apiChatService.setFriendMsgStatus(params).initF(lifecycle)
    }

    override fun setChatTop(lmid: Int, istop: Int, lifecycle: BaseFragment?):Observable<Response<String>>{
        // istop is passed through unchecked, and the request goes through apiService.requestString
        // just as setLastMsgRead does.
        val params = requestSign("message.Message.setTopUserLastMsg", "lmid" to lmid,"istop" to istop)
        return apiService.requestString(params).initF(lifecycle)
    }
}
