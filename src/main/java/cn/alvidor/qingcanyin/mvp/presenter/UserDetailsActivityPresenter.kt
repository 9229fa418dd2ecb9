/*
 * Drives the user details screen: a cached user is shown first, then network calls made through
 * request report results back to the view. Each loaded profile triggers findOrigin, which, on
 * UserDB's executor, flattens every business's origin tree and builds the group path for each
 * entry of the user. The results go back to the view on the UI thread. Unbinding and blacklisting
 * delete the local friend row after the server accepts, then close the activity.
 */
package cn.alvidor.qingcanyin.mvp.presenter

import android.text.SpannableStringBuilder

import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.mvp.model.UserModel
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.IUserDetailsActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IUserDetailsActivityView
import cn.alvidor.qingcanyin.mvp.view.IView
import cn.alvidor.qingcanyin.utils.DataUtils

class UserDetailsActivityPresenter(override var iView: IView) : IUserDetailsActivityPresenter {

    private val userModel = UserModel()
    /**
     * The cast runs at construction, so getInterface must return an IUserDetailsActivityView or
     * creating the presenter throws ClassCastException.
     */
    private val iUserDetailsActivityView = iView.getInterface() as IUserDetailsActivityView

    override fun applyFriend(openId: String, remarks: String) {
        request(
            userModel.applyFriend(openId, remarks),
            activity,
            "发送请求中",
            1
        )
    }

    override fun getUserInfo(openId: String) {
        var userInfo = DataUtils.getUserInfo(openId)
        // refreshUserInfo runs whether or not a cached user exists, so the view can get
        // getUserInfoSuccess and getOriginComplete twice: once from the cache and once from the
        // network.
        if (null != userInfo) {
            iUserDetailsActivityView.getUserInfoSuccess(userInfo)
            findOrigin(userInfo)
        }
        refreshUserInfo(openId)
    }

    override fun refreshUserInfo(openId: String) {
        // The fresh user is saved before it is shown, so a later getUserInfo finds it in the
        // cache; getUserInfoComplete is reported in resultFinally either way.
        request(
            request = userModel.getUserInfo(openId, activity),
            result = { userInfo ->
                DataUtils.saveUser(userInfo)
                iUserDetailsActivityView.getUserInfoSuccess(userInfo)
                findOrigin(userInfo)
            },
            resultFinally = {
                iUserDetailsActivityView.getUserInfoComplete()
            }
        )
    }

    override fun unbindFriend(openId: String) {
        request(
            activity = activity,
            request = userModel.unbindFriend(openId),
            result = {
                UserDB.executorService.execute {
                    // finish is posted only after the row is deleted, so the activity stays open
                    // until the local cleanup is done.
                    UserDB.userDB.userDao().deleteFriend(UserInfo().apply { openid = openId })
                    activity.runOnUiThread { activity.finish() }
                }
            }
        )
    }

    override fun setFriendToBlacklist(openId: String) {
        request(
            activity = activity,
            request = userModel.setFriendToBlacklist(openId),
            result = {
                UserDB.executorService.execute {
                    // Same local cleanup as unbindFriend, once the blacklist request succeeds.
                    UserDB.userDB.userDao().deleteFriend(UserInfo().apply { openid = openId })
                    activity.runOnUiThread { activity.finish() }
                }
            }
        )
    }

    /**
     * Collects, for every business, the group path of the given user and
     * reports it to the view on the UI thread.
     */
    private fun findOrigin(userInfo: UserInfo) {
        UserDB.executorService.execute {
            // The three lists are filled in step, so index i describes one match in all of them; a
            // user in several groups yields several entries, and an absent user yields none.
            val sidList = ArrayList<Int>()
            val uOidList = ArrayList<List<Int>>()
            val strList = ArrayList<String>()
            UserDB.userDB.businessDao().getBusinessList().forEach { businessInfo ->
                val allGroupList = ArrayList<OriginInfo>()
                val allUserList = ArrayList<OriginInfo>()
                allOriginGroup(
                    UserDB.userDB.userDao().getOriginList(businessInfo.sid),
                    allGroupList,
                    allUserList
                )
                allUserList.forEach { origin ->
                    if (userInfo.openid == origin.openid) {
                        val puOidList = ArrayList<Int>()
                        val str = SpannableStringBuilder()
                        val fuOid = origin.puoid
                        // Example: puoid 5, where group 5 has fuoid 2 and group 2 has fuoid -1,
                        // gives puOidList [2, 5] and str "name2/name5/", which is then prefixed
                        // with the business name.
                        findUOid(allGroupList, puOidList, fuOid, str)
                        str.insert(0, "${businessInfo.bname}：")
                        sidList.add(origin.sid)
                        strList.add(str.toString())
                        uOidList.add(puOidList)
                    }
                }
            }
            activity.runOnUiThread {
                iUserDetailsActivityView.getOriginComplete(sidList, uOidList, strList)
            }
        }
    }

    /** Walks up the parent groups, prepending their ids and names. */
    private fun findUOid(
        allGroupList: ArrayList<OriginInfo>,
        puOidList: ArrayList<Int>,
        fuOid: Int,
        str: SpannableStringBuilder
    ) {
        allGroupList.forEach { origin ->
            if (fuOid == origin.uoid) {
                // Inserting at index 0 while walking upward leaves ids and text ordered from the
                // top group down; fuoid -1 marks the top.
                puOidList.add(0, fuOid)
                str.insert(0, "${origin.zname ?: ""}/")
                if (origin.fuoid != -1) {
                    findUOid(allGroupList, puOidList, origin.fuoid, str)
                }
            }
        }
    }

    /** Flattens the origin tree into groups (ucode == 0) and users. */
    private fun allOriginGroup(
        list: List<OriginInfo>,
        allGroupList: ArrayList<OriginInfo>,
        allUserList: ArrayList<OriginInfo>
    ) {
        list.forEach { origin ->
            if (origin.ucode == 0) {
                allGroupList.add(origin)
                origin.userList?.let {
                    allOriginGroup(it, allGroupList, allUserList)
                }
            } else {
                allUserList.add(origin)
            }
        }
    }
}
