/*
 * Declares the news model: fetching every news column and the list for one column. Each is
 * returned as an RxJava Observable of Response, optionally tied to a BaseFragment rather than an
 * activity.
 */
package cn.alvidor.qingcanyin.mvp.model.imodel

import cn.alvidor.qingcanyin.api.APINewsService
import cn.alvidor.qingcanyin.entity.NewsListInfo
import cn.alvidor.qingcanyin.entity.NewsTypeInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.ui.fragment.BaseFragment

import io.reactivex.Observable

interface INewsModel:IModel {
    /**
     * 获取 API 服务
     */
    val apiNewsService: APINewsService

    /**
     *获取新闻栏目
     */
    fun getAllType(lifecycle: BaseFragment? = null): Observable<Response<List<NewsTypeInfo>>>

    /**
     *获取新闻分类列表
     */
    fun getList(typeId: Int,startId:Int = -1,lifecycle: BaseFragment? = null): Observable<Response<NewsListInfo>>


}
