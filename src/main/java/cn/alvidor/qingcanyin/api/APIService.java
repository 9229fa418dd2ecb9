package cn.alvidor.qingcanyin.api;

import cn.alvidor.qingcanyin.entity.Response;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * app端调用后台请求的父接口
 */
public interface APIService {
    /**
     * 根据请求参数的不同选择不同的业务处理
     * @param params App端传递的请求参数
     * @return String类型的业务返回值
     */
    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> requestString(@FieldMap Map<String, Object> params);

}
