/*
 * Declares the Retrofit calls for signing in and recovering a password: password, SMS and QR
 * login, sending and checking verification codes, and fetching the user profile. All post the
 * params map as form fields to the base URL.
 */
package cn.alvidor.qingcanyin.api;

import cn.alvidor.qingcanyin.entity.Response;
import cn.alvidor.qingcanyin.entity.TokenInfo;
import cn.alvidor.qingcanyin.entity.UserInfo;
import cn.alvidor.qingcanyin.entity.VerifyCode;
import cn.alvidor.qingcanyin.entity.VerifyFindPwdCode;
import cn.alvidor.qingcanyin.mvp.model.imodel.QrcodeLogin;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @packaging cn.alvidor.qingcanyin.api
 */
public interface APILoginService {
    @FormUrlEncoded
    @POST(".")
    Observable<Response<TokenInfo>> login(@FieldMap Map<String, Object> params);

    /**
     * Nothing here links sending a code to the later login or verify call; any required order lies
     * with callers and the server.
     */
    @FormUrlEncoded
    @POST(".")
    Observable<Response<VerifyCode>> sendLoginCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<TokenInfo>> smsLogin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<UserInfo>> getUserInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<TokenInfo>> resetPass(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<VerifyCode>> sendForgetPassCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<VerifyFindPwdCode>> verifyForgetPassCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<QrcodeLogin>> qrLogin(@FieldMap Map<String, Object> params);
}
