/*
 * Declares the Retrofit calls for the user profile, friends, blacklist, friend requests and
 * terminal and socket registration. Each posts the params map as form fields to the base URL, so
 * the map chooses the server operation while the generic type decides how the reply is parsed.
 */
package cn.alvidor.qingcanyin.api;

import cn.alvidor.qingcanyin.entity.NewFriendsInfo;
import cn.alvidor.qingcanyin.entity.Response;
import cn.alvidor.qingcanyin.entity.TerminalInfo;
import cn.alvidor.qingcanyin.entity.TerminalUpdateInfo;
import cn.alvidor.qingcanyin.entity.UserInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @packaging cn.alvidor.qingcanyin.api
 */
public interface APIUserService {
    /**
     * Same signature as APILoginService.getUserInfo; both post the given map to their own Retrofit
     * base URL.
     */
    @FormUrlEncoded
    @POST(".")
    Observable<Response<UserInfo>> getUserInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> setUserInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> setFriendToBlacklist(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<UserInfo>> findFriend(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> applyFriend(@FieldMap Map<String, Object> params);

    /**
     * Pending requests are returned as NewFriendsInfo entries; setApplyFriend then answers one of
     * them through its params.
     */
    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<NewFriendsInfo>>> applyList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> setApplyFriend(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> registerSocket(@FieldMap Map<String, Object> params);

    /**
     * getTerminalId and terminalUpdate return dedicated entities, while registerSocket only
     * returns a string status.
     */
    @FormUrlEncoded
    @POST(".")
    Observable<Response<TerminalInfo>> getTerminalId(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<TerminalUpdateInfo>> terminalUpdate(@FieldMap Map<String, Object> params);

    /**
     * Unlike the other state-changing calls, the reply here is parsed as a Boolean rather than a
     * String.
     */
    @FormUrlEncoded
    @POST(".")
    Observable<Response<Boolean>> unbindFriend(@FieldMap Map<String, Object> params);
}
