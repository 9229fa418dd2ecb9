/*
 * Contract for the app start screen; verifyUserSuccess reports a successful user check.
 */
package cn.alvidor.qingcanyin.mvp.view

interface IAppStartActivityView : IView {

    fun verifyUserSuccess()
}
