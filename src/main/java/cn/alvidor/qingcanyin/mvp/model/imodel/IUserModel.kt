/*
 * Declares the user operations (terminal id, MQTT registration, profile, friend search, requests,
 * blacklist, unbinding and terminal update) as calls returning an RxJava Observable of a Response
 * wrapping the payload. Every method except applyList takes an optional BaseFragment or
 * BaseActivity that defaults to null, so callers can leave it out.
 */
package cn.alvidor.qingcanyin.mvp.model.imodel

import cn.alvidor.qingcanyin.api.APIUserService
import cn.alvidor.qingcanyin.entity.NewFriendsInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.entity.TerminalInfo
import cn.alvidor.qingcanyin.entity.TerminalUpdateInfo
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.ui.fragment.BaseFragment
import io.reactivex.Observable

/**
 * Implementations supply apiUserService and every method. In setUserInfo, text fields default to
 * null and sex and age default to -1, so a caller passes only the values it sets.
 */
interface IUserModel : IModel {
    /**
     * A read-only property, so this interface lets callers use the service but not replace it.
     */
    val apiUserService: APIUserService

    /**
     * 获取终端id
     */
    fun getTerminalId(lifecycle: BaseFragment? = null): Observable<Response<TerminalInfo>>

    /**
     * 注册 MQTT
     */
    fun registerSocket(clientId: String, terminalId: String, lifecycle: BaseFragment? = null): Observable<Response<String>>

    /**
     * 获取用户信息
     */
    fun getUserInfo(openId: String, lifecycle: BaseActivity? = null): Observable<Response<UserInfo>>

    /**
     * 设置用户信息
     */
    fun setUserInfo(
            iconUrl: String? = null,
            nickname: String? = null,
            signature: String? = null,
            sex: Int = -1,
            age: Int = -1,
            lifecycle: BaseActivity? = null
    ): Observable<Response<String>>

    /**
     * 设置好友为黑名单
     */
    fun setFriendToBlacklist(blackOpenid: String, lifecycle: BaseActivity? = null): Observable<Response<String>>

    /**
     * 发起申请好友
     */
    fun applyFriend(openId: String, remarks: String, lifecycle: BaseActivity? = null): Observable<Response<String>>

    /**
     * 查找好友
     */
    fun findFriend(phone: String? = null, code: String? = null, lifecycle: BaseActivity? = null): Observable<Response<UserInfo>>

    /**
     * 获取申请好友列表
     */
    fun applyList(): Observable<Response<List<NewFriendsInfo>>>

    /**
     * 好友申请操作
     */
    fun setApplyFriend(id: Int, status: Int, lifecycle: BaseFragment? = null): Observable<Response<String>>

    /**
     * 删除申请记录
     */
    fun deleteApply(id: Int, lifecycle: BaseFragment? = null): Observable<Response<String>>

    /**
     * 解除好友
     */
    fun unbindFriend(unbindOpenid: String, lifecycle: BaseActivity? = null): Observable<Response<Boolean>>

    /**
     * 升级安装
     */
    fun terminalUpdate(lifecycle: BaseFragment? = null): Observable<Response<TerminalUpdateInfo>>
}
