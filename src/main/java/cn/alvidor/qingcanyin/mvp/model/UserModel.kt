/*
 * Builds the signed requests for friends, profiles, the terminal and the socket. Each method turns
 * a method name and key-value pairs into a request with requestSign and calls the matching
 * endpoint on one of two proxies created once per instance. The result is bound to an activity
 * with init or to a fragment with initF, except in applyList, which returns the call directly.
 * Most methods read the current user's openid from DataUtils, so a user must be stored before they
 * run.
 */
package cn.alvidor.qingcanyin.mvp.model

import cn.alvidor.qingcanyin.api.APIService
import cn.alvidor.qingcanyin.api.APIUserService
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.entity.NewFriendsInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.entity.TerminalInfo
import cn.alvidor.qingcanyin.entity.TerminalUpdateInfo
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.init
import cn.alvidor.qingcanyin.initF
import cn.alvidor.qingcanyin.mvp.model.imodel.IModel
import cn.alvidor.qingcanyin.mvp.model.imodel.IUserModel
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.ui.fragment.BaseFragment
import cn.alvidor.qingcanyin.utils.DataUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import io.reactivex.Observable

class UserModel : IUserModel {

    /**
     * Only deleteApply uses this proxy, through its requestString endpoint.
     */
    private val apiService: APIService = APIUtils.getService(APIService::class.java)

    /**
     * Public because IUserModel declares it; every endpoint call except deleteApply goes through
     * it.
     */
    override val apiUserService: APIUserService = APIUtils.getService(APIUserService::class.java)

    /**
     * When both are given, only phone is sent. When neither is given, a pair with an empty key and
     * an empty value is sent beside openid.
     */
    override fun findFriend(phone: String?, code: String?, lifecycle: BaseActivity?): Observable<Response<UserInfo>> {
        // Search by phone if given, otherwise by code
        return apiUserService.findFriend(requestSign("message.Friend.findFriend",
                "openid" to DataUtils.getUserInfo()!!.openid,
                if (phone != null) "phone" to phone else if (code != null) "code" to code else "" to ""
        ))
                .init(lifecycle)
    }

    /**
     * The stored user is the applicant (apply_openid), openId is the user being asked, and remarks
     * is passed as given.
     */
    override fun applyFriend(openId: String, remarks: String, lifecycle: BaseActivity?): Observable<Response<String>> {
        return apiUserService.applyFriend(requestSign("message.Friend.applyFriend",
                "apply_openid" to DataUtils.getUserInfo()!!.openid,
                "openid" to openId,
                "remarks" to remarks))
                .init(lifecycle)
    }

    /**
     * Unlike the other calls here, it is returned without init, so no activity or fragment is
     * attached to it.
     */
    override fun applyList(): Observable<Response<List<NewFriendsInfo>>> {
        return apiUserService.applyList(requestSign("message.Friend.getFriendApplyList",
                "openid" to DataUtils.getUserInfo()!!.openid))
    }

    /**
     * Identifies the application by its id alone and forwards status unchanged as an integer.
     */
    override fun setApplyFriend(id: Int, status: Int, lifecycle: BaseFragment?): Observable<Response<String>> {
        return apiUserService.setApplyFriend(requestSign("message.Friend.setApplyFriden",
                "id" to id,
                "status" to status))
                .initF(lifecycle)
    }

    /**
     * Identifies this device by its Android ID, a fixed terminal name and IModel.CLIENT_TYPE, so
     * repeated calls from one device send the same parameters.
     */
    override fun getTerminalId(lifecycle: BaseFragment?): Observable<Response<TerminalInfo>> {
        return apiUserService.getTerminalId(requestSign("openapi.Bin.getTerminalid",
                "clientlocalid" to DeviceUtils.getAndroidID(),
                "terminalname" to "QCY_Android",
                "clinttype" to IModel.CLIENT_TYPE))
                .initF(lifecycle)
    }

    override fun registerSocket(clientId: String, terminalId: String, lifecycle: BaseFragment?): Observable<Response<String>> {
        return apiUserService.registerSocket(requestSign("socket.Socket.reg",
                "clientid" to clientId,
                "terminalid" to terminalId,
                "openid" to DataUtils.getUserInfo()!!.openid,
                "clienttype" to IModel.CLIENT_TYPE))
                .initF(lifecycle)
    }

    /**
     * openid is the stored user making the lookup, and friend_openid is the user being looked up.
     */
    override fun getUserInfo(openId: String, lifecycle: BaseActivity?): Observable<Response<UserInfo>> {
        return apiUserService.getUserInfo(requestSign("message.Friend.getFriendInfo",
                "openid" to DataUtils.getUserInfo()!!.openid,
                "friend_openid" to openId))
                .init(lifecycle)
    }

    override fun setUserInfo(iconUrl: String?, nickname: String?, signature: String?, sex: Int, age: Int, lifecycle: BaseActivity?): Observable<Response<String>> {
        // openid always comes first, and each optional field is appended only when it is set.
        val list: MutableList<Pair<String, Any>> = arrayListOf("openid" to DataUtils.getUserInfo()!!.openid)
        if (iconUrl != null) list.add("iconurl" to iconUrl)
        if (nickname != null) list.add("nickname" to nickname)
        if (signature != null) list.add("signature" to signature)
        // -1 leaves sex and age out, and null leaves out the strings. For example,
        // setUserInfo(null, "abc", null, 1, -1) sends openid, nickname and sex but no age. The
        // whole list goes to requestSign as one argument.
        if (sex != -1) list.add("sex" to sex)
        if (age != -1) list.add("age" to age)
        return apiUserService.setUserInfo(requestSign("message.Friend.setUserInfo",
                list))
                .init(lifecycle)
    }

    override fun unbindFriend(unbindOpenid: String, lifecycle: BaseActivity?): Observable<Response<Boolean>> {
        return apiUserService.unbindFriend(requestSign("message.Friend.unbindFriend",
                "openid" to DataUtils.getUserInfo()!!.openid,
                "unbind_openid" to unbindOpenid))
                .init(lifecycle)
    }

    override fun setFriendToBlacklist(blackOpenid: String, lifecycle: BaseActivity?): Observable<Response<String>> {
        return apiUserService.setFriendToBlacklist(requestSign("message.Friend.setFriendToBlacklist",
                "openid" to DataUtils.getUserInfo()!!.openid,
                "black_openid" to blackOpenid))
                .init(lifecycle)
    }

    /**
     * Goes through the generic apiService instead of apiUserService and is bound to a fragment.
     */
    override fun deleteApply(id: Int, lifecycle: BaseFragment?): Observable<Response<String>> {
        return apiService.requestString(requestSign("message.Friend.deleteApply",
                "id" to id))
                .initF(lifecycle)
    }

    /**
     * Sends only the installed app's version code from AppUtils. No openid is included, so this
     * call does not depend on a stored user.
     */
    override fun terminalUpdate(lifecycle: BaseFragment?): Observable<Response<TerminalUpdateInfo>> {
        return apiUserService.terminalUpdate(requestSign("bussiness.Terminalupdate.androidUpdate",
                "codenum" to AppUtils.getAppVersionCode()))
                .initF(lifecycle)
    }

}
