package cn.alvidor.qingcanyin.ui.activity

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.mvp.presenter.AppStartActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.IAppStartActivityView
import org.jetbrains.anko.startActivity

/**
 * Launcher: checks the saved session, then goes on to the main screen (or the model sends the
 * user to the login screen).
 */
class AppStartActivity : BaseActivity(), IAppStartActivityView {

    override fun layoutId(): Int = R.layout.app_activity_start

    override fun isSetStatusBar(): Boolean = false

    override fun init() {
        // On success the presenter calls verifyUserSuccess below.
        AppStartActivityPresenter(this).verifyUser()
    }

    override fun verifyUserSuccess() {
        startActivity<MainActivity>()
        // Finished so that Back from the main screen does not return here.
        finish()
    }
}
