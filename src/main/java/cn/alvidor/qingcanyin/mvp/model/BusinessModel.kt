/*
 * Wraps business, store, daily-figure and function-menu requests as signed Observables from one
 * APIBusinessService. Each request has two overloads. One takes a lifecycle owner and passes the
 * stream through init for an activity or initF for a fragment. The other returns the stream
 * untouched for the caller to manage. In every request, the server action string goes to
 * requestSign first, followed by the parameters as name–value pairs. Most methods read the openid
 * from DataUtils.userInfo when called, but the two fragment methods take it from the caller.
 */
package cn.alvidor.qingcanyin.mvp.model

import cn.alvidor.qingcanyin.init
import cn.alvidor.qingcanyin.initF
import cn.alvidor.qingcanyin.api.APIBusinessService
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.entity.BusinessInfo
import cn.alvidor.qingcanyin.entity.BusinessStoreInfo
import cn.alvidor.qingcanyin.entity.DailyInfo
import cn.alvidor.qingcanyin.entity.FunctionMenuInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.mvp.model.imodel.IBusinessModel
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.ui.fragment.BaseFragment
import cn.alvidor.qingcanyin.utils.DataUtils

import io.reactivex.Observable

class BusinessModel : IBusinessModel {

    /**
     * Created once per model and exposed through IBusinessModel, so callers can also reach service
     * methods that this class does not wrap.
     */
    override val apiBusinessService: APIBusinessService = APIUtils.getService(APIBusinessService::class.java)

    /**
     * Unlike the Int overload further down, this version takes sid as a String and gets the openid
     * from the caller instead of DataUtils. Both still end up as pair values in requestSign.
     */
    override fun getBusinessStoreList(openId: String, sid: String, lifecycle: BaseFragment): Observable<Response<List<BusinessStoreInfo>>> = apiBusinessService
            .getBusinessStoreList(requestSign("bussiness.Bussiness.getBusinessStoreList", "openid" to openId, "sid" to sid))
            .initF(lifecycle)

    override fun getUserBusinessList(openId: String, lifecycle: BaseFragment): Observable<Response<List<BusinessInfo>>> = apiBusinessService
            .getUserBusinessList(requestSign("bussiness.Bussiness.getUserBusinessList", "openid" to openId))
            .initF(lifecycle)

    /**
     * Sends the same action and pairs as the lifecycle-free getDailyInfo below. The only
     * difference is the init step tied to the activity.
     */
    override fun getDailyInfo(sid: Int, lifecycle: BaseActivity): Observable<Response<List<DailyInfo>>> = apiBusinessService
            .getDailyInfo(requestSign("bussiness.Bussiness.getDailyinfo",
                    "openid" to DataUtils.userInfo.openid,
                    "sid" to sid))
            .init(lifecycle)

    /**
     * Narrows the daily figures to one store by adding storeid next to sid. For example, sid 5 and
     * storeId 12 send both pairs together with the current openid.
     */
    override fun getStoreDailyInfo(sid: Int, storeId: Int, lifecycle: BaseActivity): Observable<Response<List<DailyInfo>>> = apiBusinessService
            .getStoreDailyInfo(requestSign("bussiness.Bussiness.getStoreDailyinfo",
                    "openid" to DataUtils.userInfo.openid,
                    "sid" to sid,
                    "storeid" to storeId))
            .init(lifecycle)

    /**
     * ctype is fixed at 3 here and in every other menu request in this class, so callers cannot
     * choose it.
     */
    override fun getBusinessMenu(sid: Int, lifecycle: BaseActivity): Observable<Response<List<FunctionMenuInfo>>> = apiBusinessService
            .getBusinessMenu(requestSign("bussiness.Bussiness.getBusinessMenu",
                    "openid" to DataUtils.userInfo.openid,
                    "sid" to sid,
                    "ctype" to 3))
            .init(lifecycle)

    override fun getBusinessStoreMenu(sid: Int, storeId: Int, lifecycle: BaseActivity): Observable<Response<List<FunctionMenuInfo>>> = apiBusinessService
            .getBusinessStoreMenu(requestSign("bussiness.Bussiness.getBusinessStoreMenu",
                    "openid" to DataUtils.userInfo.openid,
                    "sid" to sid,
                    "storeid" to storeId,
                    "ctype" to 3))
            .init(lifecycle)

    /**
     * Overload resolution picks this version for an Int sid with no lifecycle. The returned
     * Observable has neither init nor initF applied, so the caller must handle subscription and
     * threading.
     */
    override fun getBusinessStoreList(sid: Int): Observable<Response<List<BusinessStoreInfo>>> = apiBusinessService
            .getBusinessStoreList(requestSign("bussiness.Bussiness.getBusinessStoreList",
                    "openid" to DataUtils.userInfo.openid,
                    "sid" to sid))
    override fun getUserBusinessList(openId: String): Observable<Response<List<BusinessInfo>>> = apiBusinessService
            .getUserBusinessList(requestSign("bussiness.Bussiness.getUserBusinessList",
                    "openid" to openId))

    override fun getDailyInfo(sid: Int): Observable<Response<List<DailyInfo>>> = apiBusinessService
            .getDailyInfo(requestSign("bussiness.Bussiness.getDailyinfo",
                    "openid" to DataUtils.userInfo.openid,
                    "sid" to sid))

    override fun getStoreDailyInfo(sid: Int, storeId: Int): Observable<Response<List<DailyInfo>>> = apiBusinessService
            .getStoreDailyInfo(requestSign("bussiness.Bussiness.getStoreDailyinfo",
                    "openid" to DataUtils.userInfo.openid,
                    "sid" to sid,
                    "storeid" to storeId))

    override fun getBusinessMenu(sid: Int): Observable<Response<List<FunctionMenuInfo>>> = apiBusinessService
            .getBusinessMenu(requestSign("bussiness.Bussiness.getBusinessMenu",
                    "openid" to DataUtils.userInfo.openid,
                    "sid" to sid,
                    "ctype" to 3))

    /**
     * Sends the same pairs as the lifecycle version above, including storeid and ctype 3, but
     * returns the stream without any lifecycle step.
     */
    override fun getBusinessStoreMenu(sid: Int, storeId: Int): Observable<Response<List<FunctionMenuInfo>>> = apiBusinessService
            .getBusinessStoreMenu(requestSign("bussiness.Bussiness.getBusinessStoreMenu",
                    "openid" to DataUtils.userInfo.openid,
                    "sid" to sid,
                    "storeid" to storeId,
                    "ctype" to 3))
}
