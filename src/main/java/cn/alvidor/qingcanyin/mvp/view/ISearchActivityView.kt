/*
 * Search screen callbacks: six local search results, each a nullable list defaulting to null, and
 * two online lookups that each deliver a single group or user.
 */
package cn.alvidor.qingcanyin.mvp.view

import cn.alvidor.qingcanyin.entity.BusinessInfo
import cn.alvidor.qingcanyin.entity.BusinessStoreInfo
import cn.alvidor.qingcanyin.entity.GroupInfo
import cn.alvidor.qingcanyin.entity.MenuChildSecond
import cn.alvidor.qingcanyin.entity.OriginInfo
import cn.alvidor.qingcanyin.entity.UserInfo

interface ISearchActivityView : IView {
    fun searchLocalGroup(list: List<GroupInfo>? = null)
    fun searchLocalUser(list: List<UserInfo>? = null)
    fun searchLocalMenu(list: List<MenuChildSecond>? = null)
    fun searchLocalOrigin(list: List<OriginInfo>? = null)
    fun searchLocalBusiness(list: List<BusinessInfo>? = null)
    fun searchLocalStore(list: List<BusinessStoreInfo>? = null)
    /**
     * Unlike the local searches, the online results have no default and can't be null.
     */
    fun searchGroupOnlineComplete(groupInfo: GroupInfo)
    fun searchUserOnlineComplete(userInfo: UserInfo)
}
