/*
 * Builds signed requests for groups, origins, contacts and the blacklist, and returns them as
 * Observables from the group service or the general API service. Each call names a server action
 * string and passes it to requestSign along with key–value pairs. The current user's openid is
 * read from DataUtils when the method is called, so the user must be loaded before any method
 * runs. Only the two blacklist methods attach an activity lifecycle, using init.
 */
package cn.alvidor.qingcanyin.mvp.model

import cn.alvidor.qingcanyin.init
import cn.alvidor.qingcanyin.api.APIGroupService
import cn.alvidor.qingcanyin.api.APIService
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.mvp.model.imodel.IAddressBookModel
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.utils.DataUtils

import io.reactivex.Observable

class AddressBookModel : IAddressBookModel {
    private val apiGroupService = APIUtils.getService(APIGroupService::class.java)

    private val apiService = APIUtils.getService(APIService::class.java)

    override fun getGroupList(): Observable<Response<List<GroupInfo>>> = apiGroupService
            .getGroupList(requestSign("message.Group.getGroupList",
                    "openid" to DataUtils.userInfo.openid))

    override fun getOriginList(sid: Int): Observable<Response<List<OriginInfo>>> = apiGroupService
            .getOriginList(requestSign("bussiness.Bussiness.getOriginList",
                    "openid" to DataUtils.userInfo.openid,
                    "sid" to sid))

    override fun getContactList(): Observable<Response<List<UserInfo>>> = apiGroupService
            .getContactList(requestSign("message.Friend.getFriendList",
                    "openid" to DataUtils.userInfo.openid))

    /**
     * Calls the same service method as getContactList, so the blacklist is chosen only by the
     * action string given to requestSign. A null lifecycle is passed to init unchanged.
     */
    override fun getBlackList(lifecycle: BaseActivity?): Observable<Response<List<UserInfo>>> = apiGroupService
            .getContactList(requestSign("message.Friend.getBlacklist",
                    "openid" to DataUtils.userInfo.openid))
            .init(lifecycle)

    /**
     * Goes through requestString on the general service rather than the group service, and returns
     * a plain string response. black_openid names the entry to remove, and openid names the
     * current user.
     */
    override fun unbindBlacklist(blackOpenid: String, lifecycle: BaseActivity?): Observable<Response<String>> = apiService
            .requestString(requestSign("message.Friend.unbindBlacklist",
                    "openid" to DataUtils.userInfo.openid,
                    "black_openid" to blackOpenid))
            .init(lifecycle)

}
