/*
 * Provides the final step of password recovery, reached from LoginOtherActivity after the code is
 * verified. The next button passes both password fields to the presenter's resetPass. Only
 * resetPassSuccess acts: it opens the main screen and closes the other activities. The remaining
 * view callbacks are empty here.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.EditText

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.mvp.presenter.LoginOtherActivityPresenter
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.ILoginOtherActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.ILoginOtherActivityView

import com.blankj.utilcode.util.ActivityUtils

import org.jetbrains.anko.startActivity

/**
 * @Description:    忘记密码完成后的重置密码页面
 */
class LoginResetPassActivity : BaseActivity(), ILoginOtherActivityView {

    private lateinit var iLoginActivityPresenter: ILoginOtherActivityPresenter

    override fun fastLoginSuccess() {
    }

    override fun sendVerifySuccess() {
    }

    override fun verifyFindPwdSuccess() {
    }

    /**
     * Leaves only the newest MainActivity open, so pressing back cannot reach the login or reset
     * screens.
     */
    override fun resetPassSuccess() {
        startActivity<MainActivity>()
        finish()
        ActivityUtils.finishOtherActivitiesExceptNewest(MainActivity::class.java)
    }

    override fun init() {
        iLoginActivityPresenter = LoginOtherActivityPresenter(this)
    }

    override fun isSetStatusBar(): Boolean {
        return false
    }

    override fun layoutId(): Int {
        return R.layout.login_activity_reset_pass
    }

    override fun onButtonClick(view: View) {
        when (view) {
            findViewById<AppCompatButton>(R.id.btn_next) -> {
                // Both EditTexts are passed to the presenter, which reads and compares them
                // itself.
                val et_passWord = findViewById<EditText>(R.id.et_passWord)
                val et_passWordAgain = findViewById<EditText>(R.id.et_passWordAgain)
                iLoginActivityPresenter.resetPass(et_passWord, et_passWordAgain)
            }
        }
    }
}
