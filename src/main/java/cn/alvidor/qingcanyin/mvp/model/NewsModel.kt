/*
 * Fetches news categories and pages of news for a category. Both calls sign their request with
 * requestSign and bind the result to a fragment through initF.
 */
package cn.alvidor.qingcanyin.mvp.model

import cn.alvidor.qingcanyin.api.APINewsService
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.entity.NewsListInfo
import cn.alvidor.qingcanyin.entity.NewsTypeInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.mvp.model.imodel.INewsModel
import cn.alvidor.qingcanyin.ui.fragment.BaseFragment
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.initF
import io.reactivex.Observable
import kotlin.Pair

class NewsModel : INewsModel {

    /**
     * Exposed as an interface property, so callers can also reach the service directly.
     */
    override val apiNewsService: APINewsService = APIUtils.getService(APINewsService::class.java)

    override fun getAllType(lifecycle: BaseFragment?): Observable<Response<List<NewsTypeInfo>>> {
        val observable = apiNewsService.getAllType(requestSign("news.Type.getAllType"))
        return observable.initF(lifecycle)
    }

    override fun getList(
        typeId: Int,
        startId: Int,
        lifecycle: BaseFragment?
    ): Observable<Response<NewsListInfo>> {
        // openid comes from the user info cached in DataUtils.
        val data = arrayListOf<Pair<String, Any>>(
            "openid" to DataUtils.getUserInfo().openid,
            "typeid" to typeId
        )
        // -1 means no start id. With startId=-1 only openid and typeid are sent; with startId=42,
        // startid=42 is added.
        if (startId != -1) data.add("startid" to startId)

        val observable = apiNewsService.getList(requestSign("news.News.getList",data))
        return observable.initF(lifecycle)
    }
}
