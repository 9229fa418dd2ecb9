/*
 * Keeps the signed-in user's token and profile, the contact group list, recent chats, download
 * records, other users, groups, group members and services. Each sits in a memory cache backed by
 * a named SPUtils store holding JSON. Reads check memory first, then parse the stored string and
 * keep the result, and saves write both copies. logout clears most stores and caches, stops
 * SocketService and returns to LoginActivity.
 */
package cn.alvidor.qingcanyin.utils

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import cn.alvidor.qingcanyin.entity.ChatInfo
import cn.alvidor.qingcanyin.entity.FileDownLoadInfo
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.GroupMemberInfo
import cn.alvidor.qingcanyin.entity.ServiceInfo
import cn.alvidor.qingcanyin.entity.TokenInfo
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.ui.activity.LoginActivity
import cn.alvidor.qingcanyin.ui.service.SocketService
import cn.alvidor.qingcanyin.toInfo
import cn.alvidor.qingcanyin.toJson
import cn.alvidor.qingcanyin.toList
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.stopService

/**
 * des:数据帮助类
 */
object DataUtils {
    /**  默认保存 */
    private const val TAG = "DATA"
    /**  通讯录 */
    private const val TAG_ADDRESS = "TAG_ADDRESS"
    /**  用户信息 */
    private const val TAG_ORIGIN = "TAG_ORIGIN"
    /**  用户信息 */
    private const val TAG_USER = "TAG_USER"
    /**  组信息 */
    private const val TAG_GROUP = "TAG_GROUP"
    /**  文件信息 */
    private const val TAG_FILE = "TAG_FILE"
    /**  聊天信息 */
    private const val TAG_CHAT = "TAG_CHAT"

    /**
     * Loaded on the first getUserToken call or set by saveUserToken; reset to null by logout.
     */
    private var tokenInfo: TokenInfo? = null
    private var userInfoCache: UserInfo? = null
    /** 个人用户信息，未登录时为空的 UserInfo */
    val userInfo: UserInfo
        /**
         * The JVM name keeps this getter from clashing with the getUserInfo() function, which has
         * the same JVM signature; each read goes through that function.
         */
        @JvmName("currentUserInfo") get() = getUserInfo()
    private var chatInfoList: ArrayList<ChatInfo>? = null
    private var groupInfoList: ArrayList<GroupInfo>? = null

    /** 当前app的token*/
    fun saveUserToken(tokenInfo: TokenInfo) {
        //到期时间
        tokenInfo.refresh_time = System.currentTimeMillis() / 1000 - 60
        // refresh_time was just set to the current Unix time in seconds minus 60, e.g.
        // 1,700,000,000,123 ms gives 1,699,999,940.
        DataUtils.tokenInfo = tokenInfo
        SPUtils.getInstance(TAG).put("userToken",tokenInfo.toJson())
    }

    /** 当前app的token*/
    fun getUserToken(): TokenInfo? {
        // Only the first call, or the first after logout, reads the store; an empty stored string
        // leaves the result null.
        if(tokenInfo==null){
            val userToken = SPUtils.getInstance(TAG).getString("userToken")
            if(userToken.isNotEmpty()){
                tokenInfo = Gson().fromJson(userToken, TokenInfo::class.java)
            }
        }
        return tokenInfo
    }
    /** 保存个人用户信息*/
    fun saveUserInfo(userInfo: UserInfo) {
        userInfoCache = userInfo
        SPUtils.getInstance(TAG).put("userInfo",userInfo.toJson())
    }
    /** 个人用户信息*/
    fun getUserInfo(): UserInfo {
        if(userInfoCache==null){
            val value = SPUtils.getInstance(TAG).getString("userInfo")
            if(value.isNotEmpty()){
                userInfoCache = Gson().fromJson(value, UserInfo::class.java)
            }
        }
        // With nothing cached or stored, a new empty UserInfo is returned on each call and is not
        // cached, so changes to it are not kept.
        return userInfoCache?:UserInfo()
    }

    /**
     * 退出登录
     */
    fun logout(context: Context){
        // The TAG_FILE and TAG_CHAT stores and the per-openid service store are not cleared here;
        // the memory copies of the other account's groups, users, members and services are.
        SPUtils.getInstance(TAG).clear()
        SPUtils.getInstance(TAG_ADDRESS).clear()
        SPUtils.getInstance(TAG_ORIGIN).clear()
        SPUtils.getInstance(TAG_USER).clear()
        SPUtils.getInstance(TAG_GROUP).clear()
        tokenInfo = null
        userInfoCache = null
        groupInfoList = null
        // userMap, groupArray, groupMemberArray and serviceArray are cleared in place rather than
        // replaced, so references held elsewhere also see them empty.
        userMap.clear()
        groupArray.clear()
        groupMemberArray.clear()
        serviceArray.clear()
        context.stopService<SocketService>()
        ActivityUtils.finishAllActivities()
        context.startActivity<LoginActivity>()
        if(context is Activity){
            context.finish()
        }
    }

    /**
     * 通讯录列表
     */
    fun saveGroupList(groupInfoList: ArrayList<GroupInfo>){
        // The whole list is kept under one key in the TAG_ADDRESS store, and each group is also
        // saved on its own so getGroupInfo can find it by groupCode.
        DataUtils.groupInfoList = groupInfoList
        SPUtils.getInstance(TAG_ADDRESS).put("groupInfo",groupInfoList.toJson())
        groupInfoList.forEach {
            saveGroupInfo(it)
        }
    }
    /**
     * 获取通讯录列表
     */
    fun getGroupList():ArrayList<GroupInfo>{
        if(groupInfoList==null){
            val value = SPUtils.getInstance(TAG_ADDRESS).getString("groupInfo")
            if(value.isNotEmpty()){
                groupInfoList = value.toList()
            }
        }
        // When nothing is stored, a new empty list is returned and is not cached.
        return groupInfoList?: arrayListOf()
    }

    /**
     * 获取最近的聊天
     */
    fun getMainChatInfoList(): ArrayList<ChatInfo> {
        if(chatInfoList==null){
            val value= SPUtils.getInstance(TAG_CHAT).getString("chatInfo")
            if(value.isNotEmpty()){
                // Gson fills the declared List type with an ArrayList, which lets the result be
                // assigned to chatInfoList.
                chatInfoList = Gson().fromJson(value,object : TypeToken<List<ChatInfo>>(){}.type)
            }
        }
        return chatInfoList?: arrayListOf()
    }

    /**
     * 文件信息更新
     */
    private var fileMap:MutableMap<String,FileDownLoadInfo> = mutableMapOf<String,FileDownLoadInfo>()
    /**
     * fileKey is used unchanged as the store key, so one key holds one record; saving again
     * replaces both copies.
     */
    fun saveFileInfo(fileKey: String,fileDownLoadInfo: FileDownLoadInfo){
        fileMap[fileKey] = fileDownLoadInfo
        SPUtils.getInstance(TAG_FILE).put(fileKey,fileDownLoadInfo.toJson())
    }
    fun getFileInfo(fileKey: String):FileDownLoadInfo?{
        var info = fileMap[fileKey]
        // A missing key yields null and is not cached, so the store is read again on the next
        // call.
        if(info==null){
            val value= SPUtils.getInstance(TAG_FILE).getString(fileKey)
            if(value.isNotEmpty()){
                info = Gson().fromJson(value,FileDownLoadInfo::class.java)
                fileMap[fileKey] = info
            }
        }
        return info
    }

    /**
     * 用户缓存
     */
    var userMap:MutableMap<String,UserInfo> = mutableMapOf()
    fun getUserInfo(openId: String):UserInfo?{
        var info = userMap[openId]
        if(info==null){
            // The key is "userInfo" plus openId, e.g. openId "u1" reads "userInfou1".
            val value= SPUtils.getInstance(TAG_USER).getString("userInfo$openId")
            if(value.isNotEmpty()){
                info = Gson().fromJson(value,UserInfo::class.java)
                userMap[openId] = info
            }
        }
        return info
    }
    fun saveUser(userInfo: UserInfo,isCommit:Boolean = false){
        userMap[userInfo.openid] = userInfo
        // isCommit is passed to SPUtils, where true writes with commit and waits, and false uses
        // apply in the background.
        SPUtils.getInstance(TAG_USER).put("userInfo${userInfo.openid}",userInfo.toJson(),isCommit)
    }

    /**
     * 组信息缓存
     */
    var groupArray = SparseArray<GroupInfo>()
    fun getGroupInfo(groupCode: Int):GroupInfo?{
        var info = groupArray.get(groupCode)
        if(info==null){
            // groupCode 12 reads "groupInfo12"; the TAG_ADDRESS store instead uses the bare
            // "groupInfo" key for the whole list.
            val value= SPUtils.getInstance(TAG_GROUP).getString("groupInfo$groupCode")
            if(value.isNotEmpty()){
                info = Gson().fromJson(value,GroupInfo::class.java)
                groupArray.put(groupCode,info)
            }
        }
        return info
    }
    fun saveGroupInfo(groupInfo: GroupInfo,isCommit:Boolean = false){
        groupArray.put(groupInfo.groupCode,groupInfo)
        SPUtils.getInstance(TAG_GROUP).put("groupInfo${groupInfo.groupCode}",groupInfo.toJson(),isCommit)
    }

    /**
     * 组成员缓存
     */
    private var groupMemberArray = SparseArray<List<GroupMemberInfo>>()
    fun getGroupMembers(groupCode: Int):List<GroupMemberInfo>?{
        if(groupMemberArray.get(groupCode)==null){
            // Members share the TAG_GROUP store with group records and are told apart by the
            // "members" prefix, e.g. "members12".
            val value= SPUtils.getInstance(TAG_GROUP).getString("members$groupCode")
            if(value.isNotEmpty()){
                groupMemberArray.put(groupCode,value.toList())
            }
        }
        return groupMemberArray.get(groupCode)
    }
    /**
     * 组成员缓存
     */
    fun saveGroupMembers(groupCode: Int,members:List<GroupMemberInfo>){
        groupMemberArray.put(groupCode,members)
        SPUtils.getInstance(TAG_GROUP).put("members$groupCode",members.toJson())
    }
    /**
     * 组成员单个缓存
     */
    fun getGroupMember(groupCode: Int,openId:String):GroupMemberInfo?{
        // Looks only in memory, so it returns null until getGroupMembers or saveGroupMembers has
        // put that group's list there; the first member with a matching openid wins.
        val members = groupMemberArray.get(groupCode) ?: return null
        for (member in members){
            if(member.openid == openId){
                return member
            }
        }
        return null
    }

    /**
     * 服务信息
     */
    private var serviceArray = SparseArray<ServiceInfo>()
    fun getServiceInfo(serviceCode: Int):ServiceInfo?{
        var info = serviceArray.get(serviceCode)
        if(info==null){
            // The store is named after the current user's openid, so each account keeps its own
            // service entries. The openid is read from userInfoCache, which is not loaded first.
            val value= SPUtils.getInstance(userInfoCache?.openid).getString("serviceInfo$serviceCode")
            if(value.isNotEmpty()){
                info = value.toInfo()
                serviceArray.put(serviceCode,info)
            }
        }
        return info
    }
    fun saveServiceInfo(serviceInfo: ServiceInfo){
        // Written under "serviceInfo" plus sacode, the same key getServiceInfo builds from
        // serviceCode.
        serviceArray.put(serviceInfo.sacode,serviceInfo)
        SPUtils.getInstance(userInfoCache?.openid).put("serviceInfo${serviceInfo.sacode}",serviceInfo.toJson())
    }

}
