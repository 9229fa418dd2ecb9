/*
 * Start-screen presenter: verifyUser fetches user info through LoginModel and calls the view's
 * verifyUserSuccess from that callback.
 */
package cn.alvidor.qingcanyin.mvp.presenter

import cn.alvidor.qingcanyin.mvp.model.LoginModel
import cn.alvidor.qingcanyin.mvp.model.imodel.ILoginModel
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.IAppStartActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IAppStartActivityView
import cn.alvidor.qingcanyin.mvp.view.IView

class AppStartActivityPresenter(override var iView: IView) : IAppStartActivityPresenter {
    private val loginModel: ILoginModel = LoginModel()
    /**
     * Resolved once at construction, so iView must already provide IAppStartActivityView.
     */
    private val view = iView.getInterface<IAppStartActivityView>()

    override fun verifyUser() {
        loginModel.getUserInfo(activity) { view.verifyUserSuccess() }
    }
}
