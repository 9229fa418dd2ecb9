/*
 * Runs the search screen's lookups and passes each result to the screen's view interface. Online
 * user and group searches call the models and save each hit through DataUtils before notifying the
 * view. Local user and group searches run on the database executor. They merge database rows with
 * the in-memory caches in DataUtils and post the merged list back on the UI thread. Business,
 * store, menu and origin searches subscribe to DAO streams, forwarding results and only printing
 * errors, and every DAO query gets the text wrapped in percent signs.
 */
package cn.alvidor.qingcanyin.mvp.presenter

import cn.alvidor.qingcanyin.db.UserDB
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.init
import cn.alvidor.qingcanyin.mvp.model.GroupModel
import cn.alvidor.qingcanyin.mvp.model.UserModel
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.ISearchActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.ISearchActivityView
import cn.alvidor.qingcanyin.mvp.view.IView
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.toJson
import cn.alvidor.qingcanyin.toList
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.xyToast

class SearchActivityPresenter(override var iView: IView) : ISearchActivityPresenter {
    private val userModel = UserModel()
    private val groupModel = GroupModel()
    /**
     * Resolved once at construction; every view callback below goes through this reference.
     */
    val iSearchActivityView = iView.getInterface<ISearchActivityView>()

    override fun searchUser(phone: String) {
        // Only the success callback is handled here; the user is saved through DataUtils before
        // the view is told.
        userModel.findFriend(phone, lifecycle = activity).request(activity){
            DataUtils.saveUser(it)
            iSearchActivityView.searchUserOnlineComplete(it)
        }
    }

    override fun searchGroup(code: String) {
        try {
            // toInt throws for input such as "abc" or "3000000000", which is past the Int range.
            // The catch then shows the toast and no request is sent. It also catches anything
            // thrown while building the request.
            groupModel.getGroupInfo(code.toInt(), activity).request(activity){
                DataUtils.saveGroupInfo(it)
                iSearchActivityView.searchGroupOnlineComplete(it)
            }

        }catch (e:Exception){
            xyToast("请输入正确的群号搜索群组")
        }
    }

    override fun searchLocalUser(text: String) {
        UserDB.executorService.execute {
            // Result order is friend rows, then origin rows, then cached matches not already
            // present.
            val list=ArrayList<UserInfo>()
            val friends = UserDB.getUserDB().userDao().getFriends("%$text%")
            val originUsers = UserDB.getUserDB().userDao().getOriginUser("%$text%")
            list.addAll(friends)
            // Origin rows are a different type, so they are turned into UserInfo objects by going
            // through toJson and toList.
            list.addAll(originUsers.toJson().toList(UserInfo::class.java))
            // Add cached users that match and are not already among the friends
            for ((_,v)in DataUtils.userMap){
                // Kotlin's contains("") is true, so empty text matches every cached user; a null
                // nickname or signature never matches.
                if(v.ucode.toString().contains(text) || v.nickname?.contains(text)==true
                    || v.signature?.contains(text)==true || v.phone.contains(text)){
                    var isAdd=true
                    for(friend in friends){
                        // Duplicates are detected by openid against the friend rows only, so a
                        // cached user already returned as a friend is not added twice.
                        if(friend.openid==v.openid){
                            isAdd=false
                            break
                        }
                    }
                    if(isAdd){
                        list.add(v)
                    }
                }
            }

            // The list is built on the executor's thread, and Android view updates must happen on
            // the UI thread.
            activity.runOnUiThread {
                iSearchActivityView.searchLocalUser(list)
            }
        }
    }

    override fun searchLocalGroup(text: String) {
        UserDB.executorService.execute {
            val list=ArrayList<GroupInfo>()
            val groups = UserDB.getUserDB().userDao().getGroups("%$text%")
            list.addAll(groups)
            // Add cached groups that match and are not already in the query result
            for(i in 0 until DataUtils.groupArray.size()){
                val groupInfo = DataUtils.groupArray.valueAt(i)
                if(groupInfo.groupCode.toString().contains(text)
                    || groupInfo.groupName.contains(text) || groupInfo.groupDescription.contains(text)){
                    var isAdd=true
                    for(gp in groups){
                        // A cached group whose groupCode already came back from getGroups is
                        // skipped.
                        if(gp.groupCode==groupInfo.groupCode){
                            isAdd=false
                            break
                        }
                    }
                    if(isAdd){
                        list.add(groupInfo)
                    }
                }
            }

            activity.runOnUiThread {
                iSearchActivityView.searchLocalGroup(list)
            }
        }
    }

    override fun searchLocalBusiness(text: String) {
        // On failure the error is only printed and the view receives no call.
        UserDB.getUserDB().businessDao().getBusiness("%$text%")
            .init(activity).subscribe({
                iSearchActivityView.searchLocalBusiness(it)
            },{
                it.printStackTrace()
            })
    }

    override fun searchLocalStore(text: String) {
        UserDB.getUserDB().businessDao().getStore("%$text%")
            .init(activity).subscribe({
                iSearchActivityView.searchLocalStore(it)
            },{
                it.printStackTrace()
            })
    }

    override fun searchLocalMenu(text: String) {
        UserDB.getUserDB().businessDao().getMenu("%$text%")
            .init(activity).subscribe({
                iSearchActivityView.searchLocalMenu(it)
            },{
                it.printStackTrace()
            })
    }

    override fun searchLocalOrigin(text: String) {
        UserDB.getUserDB().userDao().getOrigin("%$text%")
            .init(activity)
            .subscribe({
                iSearchActivityView.searchLocalOrigin(it)
            },{
                it.printStackTrace()
            })
    }
}
