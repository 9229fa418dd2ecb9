/*
 * Declares the address book queries and one blacklist update, each returning an RxJava Observable
 * of a Response wrapper that callers subscribe to.
 */
package cn.alvidor.qingcanyin.mvp.model.imodel

import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import io.reactivex.Observable

interface IAddressBookModel : IModel {
    fun getOriginList(sid : Int) : Observable<Response<List<OriginInfo>>>
    fun getContactList() : Observable<Response<List<UserInfo>>>
    /**
     * Only the two blacklist methods accept an activity, and it defaults to null, so callers may
     * leave it out.
     */
    fun getBlackList(lifecycle : BaseActivity? = null) : Observable<Response<List<UserInfo>>>
    fun unbindBlacklist(blackOpenid : String, lifecycle : BaseActivity? = null) : Observable<Response<String>>
    fun getGroupList() : Observable<Response<List<GroupInfo>>>
}
