/*
 * Declares two Retrofit calls, one for service information and one for message lists, each posting
 * the params map as form fields to the base URL.
 */
package cn.alvidor.qingcanyin.api;

import cn.alvidor.qingcanyin.entity.Response;
import cn.alvidor.qingcanyin.entity.ServiceInfo;
import cn.alvidor.qingcanyin.entity.message.MessageInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APISService {

    @FormUrlEncoded
    @POST(".")
    Observable<Response<ServiceInfo>> getServiceInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<MessageInfo>>> getMessage(@FieldMap Map<String, Object> params);

}
