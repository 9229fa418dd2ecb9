/*
 * Declares two Retrofit calls for news, a paged list wrapper and all news types, each posting the
 * params map as form fields to the base URL.
 */
package cn.alvidor.qingcanyin.api;

import cn.alvidor.qingcanyin.entity.NewsListInfo;
import cn.alvidor.qingcanyin.entity.NewsTypeInfo;
import cn.alvidor.qingcanyin.entity.Response;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APINewsService {
    @FormUrlEncoded
    @POST(".")
    Observable<Response<NewsListInfo>> getList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<NewsTypeInfo>>> getAllType(@FieldMap Map<String, Object> params);

}
