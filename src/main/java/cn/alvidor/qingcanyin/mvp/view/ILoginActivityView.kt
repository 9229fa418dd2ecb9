/*
 * Login screen callback that receives the logged-in UserInfo on success.
 */
package cn.alvidor.qingcanyin.mvp.view

import cn.alvidor.qingcanyin.entity.UserInfo

interface ILoginActivityView : IView {
    fun loginSuccess(userInfo: UserInfo)
}
