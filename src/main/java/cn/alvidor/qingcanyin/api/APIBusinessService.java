/*
 * Declares the Retrofit calls for business and store lists, their function menus and their daily
 * figures. Every method posts the params map as form fields to the base URL itself, so only the
 * map tells the server which operation to run.
 */
package cn.alvidor.qingcanyin.api;

import cn.alvidor.qingcanyin.entity.BusinessInfo;
import cn.alvidor.qingcanyin.entity.BusinessStoreInfo;
import cn.alvidor.qingcanyin.entity.DailyInfo;
import cn.alvidor.qingcanyin.entity.FunctionMenuInfo;
import cn.alvidor.qingcanyin.entity.Response;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIBusinessService {

    /**
     * The generic type only decides how the reply body is parsed into the Response wrapper; the
     * request is sent when the returned Observable is subscribed.
     */
    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<BusinessInfo>>> getUserBusinessList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<FunctionMenuInfo>>> getBusinessMenu(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<DailyInfo>>> getDailyInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<BusinessStoreInfo>>> getBusinessStoreList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<FunctionMenuInfo>>> getBusinessStoreMenu(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<DailyInfo>>> getStoreDailyInfo(@FieldMap Map<String, Object> params);

}
