/*
 * Declares queries for businesses, stores, function menus and daily info, each returning an RxJava
 * Observable of a Response wrapper around a list. Each query name has two overloads, and the
 * second one always requires a non-null activity or fragment.
 */
package cn.alvidor.qingcanyin.mvp.model.imodel

import cn.alvidor.qingcanyin.api.APIBusinessService
import cn.alvidor.qingcanyin.entity.BusinessInfo
import cn.alvidor.qingcanyin.entity.BusinessStoreInfo
import cn.alvidor.qingcanyin.entity.DailyInfo
import cn.alvidor.qingcanyin.entity.FunctionMenuInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.ui.fragment.BaseFragment
import io.reactivex.Observable

interface IBusinessModel : IModel {
    /**
     * The service is part of the contract, so any holder of this interface can reach it directly
     * as well as through the methods below.
     */
    val apiBusinessService : APIBusinessService
    fun getBusinessStoreList(sid: Int): Observable<Response<List<BusinessStoreInfo>>>
    /**
     * Unlike the Int overload, this one takes sid as a String, adds an openId, and needs a
     * fragment instead of an activity.
     */
    fun getBusinessStoreList(openId : String, sid: String, lifecycle : BaseFragment) : Observable<Response<List<BusinessStoreInfo>>>

    fun getBusinessMenu(sid : Int) : Observable<Response<List<FunctionMenuInfo>>>
    fun getBusinessMenu(sid : Int, lifecycle : BaseActivity) : Observable<Response<List<FunctionMenuInfo>>>
    fun getBusinessStoreMenu(sid : Int, storeId : Int) : Observable<Response<List<FunctionMenuInfo>>>
    fun getBusinessStoreMenu(sid : Int, storeId: Int, lifecycle: BaseActivity): Observable<Response<List<FunctionMenuInfo>>>
    fun getUserBusinessList(openId : String): Observable<Response<List<BusinessInfo>>>
    fun getUserBusinessList(openId : String, lifecycle : BaseFragment): Observable<Response<List<BusinessInfo>>>
    fun getDailyInfo(sid : Int) : Observable<Response<List<DailyInfo>>>
    fun getDailyInfo(sid : Int, lifecycle : BaseActivity): Observable<Response<List<DailyInfo>>>
    fun getStoreDailyInfo(sid : Int, storeId : Int) : Observable<Response<List<DailyInfo>>>
    fun getStoreDailyInfo(sid : Int, storeId : Int, lifecycle : BaseActivity): Observable<Response<List<DailyInfo>>>
}
