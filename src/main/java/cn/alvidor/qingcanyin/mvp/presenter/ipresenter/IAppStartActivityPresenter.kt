/*
 * Presenter contract exposing one operation, verifyUser, on top of IPresenter.
 */
package cn.alvidor.qingcanyin.mvp.presenter.ipresenter

interface IAppStartActivityPresenter : IPresenter {
    fun verifyUser()
}
