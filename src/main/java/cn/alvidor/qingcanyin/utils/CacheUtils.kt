/*
 * Fills the local cache kept by DataUtils with user, group and service details for the entries of
 * lists shown elsewhere, fetching only what the cache lacks. Each list method walks its items in
 * order and looks up the matching key in DataUtils. A cached item is skipped without any callback.
 * Otherwise it starts a request through UserModel, GroupModel or ServiceModel, stores the returned
 * object with the matching DataUtils save method, and reports the item's position through
 * indexFinishCallback once the request completes successfully. The caller can then refresh just
 * that row.
 */
package cn.alvidor.qingcanyin.utils

import cn.alvidor.qingcanyin.entity.ChatInfo
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.NewFriendsInfo
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.mvp.model.GroupModel
import cn.alvidor.qingcanyin.mvp.model.ServiceModel
import cn.alvidor.qingcanyin.mvp.model.UserModel
import cn.alvidor.qingcanyin.request

class CacheUtils {
    companion object {
        /**
         * Always starts a request for openId, whatever the cache holds, and saves the fetched
         * user. finishCallback receives the success flag from request, so it is also called when
         * the fetch fails.
         */
        fun getUserInfo(openId: String, finishCallback: (success: Boolean) -> Unit) {
            DataUtils.getUserInfo(openId)
            UserModel().getUserInfo(openId).request(complete = finishCallback) {
                DataUtils.saveUser(it)
            }
        }

        /**
         * The index passed to indexFinishCallback is the position in the collection's iteration
         * order. For example, if only the third openid is missing from the cache, the callback
         * fires at most once, with 2.
         */
        fun getUsers(
            collection: Collection<String>,
            indexFinishCallback: (index: Int) -> Unit
        ) {
            UserModel().apply {
                collection.forEachIndexed { index, openid ->
                    DataUtils.getUserInfo(openid)?.apply {
                        // The labelled return ends only this lambda call, so it acts like
                        // continue. Cached users get no callback, and the loop moves on to the
                        // next openid.
                        return@forEachIndexed
                    }
                    getUserInfo(openid).request(complete = {
                        if (it) {
                            indexFinishCallback(index)
                        }
                    }) {
                        DataUtils.saveUser(it)
                    }
                }
            }
        }

        /**
         * The nested apply blocks put the user, group and service models in scope together. This
         * lets each branch below call getUserInfo, getGroupInfo or getServiceInfo directly.
         */
        fun getChatList(list: List<ChatInfo>, indexFinishCallback: (index: Int) -> Unit) {
            UserModel().apply {
                GroupModel().apply {
                    ServiceModel().apply {
                        // Each entry is routed by its type. An entry whose type matches none of
                        // FRIEND, GROUP or SERVICE is skipped and never reported.
                        list.forEachIndexed { index, chatInfo ->
                            when (chatInfo.type) {
                                ChatInfo.Type.FRIEND.type -> {
                                    // A null friendOpenId is replaced so the cache lookup and the
                                    // request still get a non-null key.
                                    val openId = chatInfo.friendOpenId ?: ""
                                    DataUtils.getUserInfo(openId)?.apply {
                                        return@forEachIndexed
                                    }
                                    getUserInfo(openId).request(complete = {
                                        if (it) {
                                            indexFinishCallback(index)
                                        }
                                    }) {
                                        DataUtils.saveUser(it)
                                    }
                                }
                                ChatInfo.Type.GROUP.type -> {
                                    DataUtils.getGroupInfo(chatInfo.groupCode)?.apply {
                                        return@forEachIndexed
                                    }
                                    // A failed request does not call indexFinishCallback, so the
                                    // caller only hears about indices whose data is now saved.
                                    getGroupInfo(chatInfo.groupCode).request(complete = {
                                        if (it) {
                                            indexFinishCallback(index)
                                        }
                                    }) {
                                        DataUtils.saveGroupInfo(it)
                                    }
                                }
                                ChatInfo.Type.SERVICE.type -> {
                                    DataUtils.getServiceInfo(chatInfo.serviceCode)?.apply {
                                        return@forEachIndexed
                                    }
                                    // Service entries follow the same rule: skip when cached,
                                    // otherwise fetch and save, then report the index on success.
                                    getServiceInfo(chatInfo.serviceCode).request(complete =
                                    {
                                        if (it) {
                                            indexFinishCallback(index)
                                        }
                                    }) {
                                        DataUtils.saveServiceInfo(it)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Works like getUsers but takes the openid from each UserInfo, so the reported index is
         * the position in this collection.
         */
        fun getUserList(
            collection: Collection<UserInfo>,
            indexFinishCallback: (index: Int) -> Unit
        ) {
            UserModel().apply {
                collection.forEachIndexed { index, userInfo ->
                    DataUtils.getUserInfo(userInfo.openid)?.apply {
                        return@forEachIndexed
                    }
                    getUserInfo(userInfo.openid).request(complete = {
                        if (it) {
                            indexFinishCallback(index)
                        }
                    }) {
                        DataUtils.saveUser(it)
                    }
                }
            }
        }

        /**
         * Fetches only the groups whose groupCode is missing from the cache, and reports each
         * successfully saved group by its index in the list.
         */
        fun getGroupList(list: List<GroupInfo>, indexFinishCallback: (index: Int) -> Unit) {
            GroupModel().apply {
                list.forEachIndexed { index, groupInfo ->
                    DataUtils.getGroupInfo(groupInfo.groupCode)?.apply {
                        return@forEachIndexed
                    }
                    getGroupInfo(groupInfo.groupCode).request(complete = {
                        if (it) {
                            indexFinishCallback(index)
                        }
                    }) {
                        DataUtils.saveGroupInfo(it)
                    }
                }
            }
        }

        /**
         * Each apply can need two lookups: the applicant user, and for group applies also the
         * group. The two models are brought into scope together for this.
         */
        fun getApplyList(list: List<NewFriendsInfo>, indexFinishCallback: (index: Int) -> Unit) {
            UserModel().apply {
                GroupModel().apply {
                    list.forEachIndexed { index, newFriendsInfo ->
                        val openId = newFriendsInfo.applyOpenid
                        // This uses an if instead of an early return, so the group check below
                        // still runs for this item when the user is already cached.
                        if (DataUtils.getUserInfo(openId) == null) {
                            getUserInfo(openId).request(complete = {
                                if (it) {
                                    indexFinishCallback(index)
                                }
                            }) {
                                DataUtils.saveUser(it)
                            }
                        }
                        // This check runs even when the user fetch above was just started, so an
                        // apply of type 4 or 5 can fire the callback for the same index twice,
                        // once for the user and once for the group.
                        when (newFriendsInfo.type) {
                            // Only the group types 4 and 5 also need group details. For other types
                            // only the applicant user is fetched.
                            4, 5 -> {
                                DataUtils.getGroupInfo(newFriendsInfo.applyGroupCode)?.apply {
                                    // Skipping here leaves only this item's group fetch undone. A
                                    // user fetch started above for the same item is not affected.
                                    return@forEachIndexed
                                }
                                getGroupInfo(newFriendsInfo.applyGroupCode).request(complete =
                                {
                                    if (it) {
                                        indexFinishCallback(index)
                                    }
                                }) {
                                    DataUtils.saveGroupInfo(it)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
