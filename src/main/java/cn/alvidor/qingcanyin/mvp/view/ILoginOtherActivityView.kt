/*
 * Callbacks for a successful fast login, password reset and verification step.
 */
package cn.alvidor.qingcanyin.mvp.view

interface ILoginOtherActivityView : IView {
    fun fastLoginSuccess()
    fun resetPassSuccess()
    fun sendVerifySuccess()
    fun verifyFindPwdSuccess()
}
