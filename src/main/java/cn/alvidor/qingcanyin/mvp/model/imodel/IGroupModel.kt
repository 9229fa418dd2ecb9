/*
 * Declares the group operations a model has to provide: reading, creating and editing groups,
 * applying to, leaving or unbinding from them, inviting and removing members, per-user chat
 * settings and the read list of one message. Each call returns an RxJava Observable of Response,
 * so results reach the caller through a subscription as a wrapped Response.
 */
package cn.alvidor.qingcanyin.mvp.model.imodel

import cn.alvidor.qingcanyin.api.APIGroupService
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.GroupMemberInfo
import cn.alvidor.qingcanyin.entity.GroupMsgReadInfo
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.ui.activity.BaseActivity

import io.reactivex.Observable

/**
 * Both setGroupInfo and setGroupUserInfo default their optional strings to null and their int
 * flags to -1, so a caller can pass only the settings it means to change by naming them. The
 * lifecycle argument of every method likewise defaults to null.
 */
interface IGroupModel:IModel {

    /**
     * Abstract property that each implementation must supply.
     */
    val apiGroupService: APIGroupService

    /**
     * 获取群组信息
     */
    fun getGroupInfo(groupCode:Int,lifecycle: BaseActivity? = null): Observable<Response<GroupInfo>>

    /**
     * 创建群组
     */
    fun createGroup(icon:String,groupName:String,openIds:String,lifecycle: BaseActivity? = null): Observable<Response<GroupInfo>>

    /**
     * 申请加入群组
     */
    fun applyGroup(groupCode:Int,remarks:String,lifecycle: BaseActivity? = null): Observable<Response<String>>

    /**
     * 设置群组
     */
    fun setGroupInfo(groupCode:Int,groupName:String? = null,groupDesc:String? = null,groupIcon:String? = null,
                     groupPlusType:Int = -1,groupInviteType:Int = -1,groupAutoType:Int = -1
    ,lifecycle: BaseActivity? = null): Observable<Response<String>>

     /**
     * 获取群组所有成员信息
     */
    fun getGroupMembers(groupCode:Int,lifecycle: BaseActivity? = null): Observable<Response<List<GroupMemberInfo>>>


    /**
     * 退出群组
     */
    fun userSetUnGroup(groupCode:Int,lifecycle: BaseActivity? = null): Observable<Response<String>>

    /**
     * 邀请好友加入群组
     */
    fun inviteUserBindGroup(groupCode:Int,openids:ArrayList<String>,lifecycle: BaseActivity? = null): Observable<Response<String>>

    /**
     * 用户解绑群组
     */
    fun userUnbindGroup(groupCode:Int,lifecycle: BaseActivity? = null): Observable<Response<String>>

    /**
     * 设置群聊我的设置
     */
    fun setGroupUserInfo(groupCode:Int,nickname:String? = null,isTop:Int = -1,messageModel:Int = -1,lifecycle: BaseActivity? = null): Observable<Response<String>>

    /**
     * 剔除成员出群聊
     */
    fun setUserLeaveGroup(groupCode:Int,openId:String,lifecycle: BaseActivity? = null): Observable<Response<String>>

    /**
     * 获取消息已读列表
     */
    fun getGroupMsgReadDetails(groupCode:Int,msgId:Int,lifecycle: BaseActivity? = null): Observable<Response<List<GroupMsgReadInfo>>>
}
