/*
 * Declares the Retrofit calls for groups: lookup by code, creation, invitations, listing, members,
 * settings and message read details, plus contact and origin lists. Each posts the params map as
 * form fields to the base URL, so the map decides the server operation and the generic type
 * decides parsing.
 */
package cn.alvidor.qingcanyin.api;

import cn.alvidor.qingcanyin.entity.GroupInfo;
import cn.alvidor.qingcanyin.entity.GroupMemberInfo;
import cn.alvidor.qingcanyin.entity.GroupMsgReadInfo;
import cn.alvidor.qingcanyin.entity.OriginInfo;
import cn.alvidor.qingcanyin.entity.Response;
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
public interface APIGroupService {
    @FormUrlEncoded
    @POST(".")
    Observable<Response<GroupInfo>> getInfoToGroupCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<GroupInfo>> createGroup(@FieldMap Map<String, Object> params);

    /**
     * Calls that change group state return Response<String>, so success is judged from the
     * wrapper, not from a returned entity.
     */
    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> inviteUserBindGroup(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<GroupInfo>>> getGroupList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<GroupMemberInfo>>> getGroupMembers(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> setGroupInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<String>> setGroupUserInfo(@FieldMap Map<String, Object> params);

    /**
     * Read details come back as a list of GroupMsgReadInfo entries for whatever message the params
     * identify.
     */
    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<GroupMsgReadInfo>>> getGroupMsgReadDetails(@FieldMap Map<String, Object> params);

    /**
     * Replies are parsed as UserInfo records, the same type used by the user and login services.
     */
    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<UserInfo>>> getContactList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(".")
    Observable<Response<List<OriginInfo>>> getOriginList(@FieldMap Map<String, Object> params);
}
