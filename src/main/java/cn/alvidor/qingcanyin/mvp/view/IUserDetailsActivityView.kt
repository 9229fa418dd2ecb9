/*
 * User details screen callbacks for a loaded user, load completion and origin lists, which default
 * to new empty lists.
 */
package cn.alvidor.qingcanyin.mvp.view

import cn.alvidor.qingcanyin.entity.UserInfo

interface IUserDetailsActivityView : IView {
    fun getUserInfoSuccess(userInfo: UserInfo)
    fun getUserInfoComplete()
    fun getOriginComplete(sidList: ArrayList<Int> = arrayListOf(), uOidList: ArrayList<List<Int>> = arrayListOf(), strList: ArrayList<String> = arrayListOf())
}
