/*
 * Declares the Retrofit calls for friend messaging and the chat list, all posted as form fields to
 * the base URL, with the params map selecting the operation.
 */
package cn.alvidor.qingcanyin.api;

import cn.alvidor.qingcanyin.entity.ChatInfo;
import cn.alvidor.qingcanyin.entity.Response;
import cn.alvidor.qingcanyin.entity.SendToFriendInfo;
import cn.alvidor.qingcanyin.entity.message.MessageInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIChatService {
    @FormUrlEncoded
    @POST(".")
    Observable<Response<SendToFriendInfo>> sendToFriend(@FieldMap Map<String, Object> params);

    /**
     * Status updates come back as Response<String>, so callers read the outcome from the wrapper
     * rather than from a parsed entity.
     */
    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> setFriendMsgStatus(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<MessageInfo>>> getFriendSendMsgList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<ChatInfo>>> getChatList(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> setChatRead(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> setTopUserLastMsg(@FieldMap Map<String, Object> params);

}
