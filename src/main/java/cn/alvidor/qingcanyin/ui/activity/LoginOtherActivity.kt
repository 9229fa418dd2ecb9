/*
 * Drives the second login screen, which works in one of three modes chosen by an int intent extra:
 * SMS fast login, forgotten password, or register. init reads the mode, sets the title and button
 * labels, and creates the presenter. onButtonClick routes each tap to a presenter call that
 * depends on the mode. The presenter then calls back through the ILoginOtherActivityView methods,
 * which start a resend countdown, open the main screen, or move on to the password reset screen.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableString
import android.view.View
import android.widget.EditText

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.init
import cn.alvidor.qingcanyin.mvp.presenter.LoginOtherActivityPresenter
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.ILoginOtherActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.ILoginOtherActivityView
import cn.alvidor.qingcanyin.xyToast

import com.blankj.utilcode.util.ActivityUtils

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

/**
 * @Description:    登录页面二（代码验证码登录／重置密码／注册）
 */
class LoginOtherActivity : BaseActivity(), ILoginOtherActivityView {

    companion object {
        /**
         * Intent extra key for the mode: 1 is fast login, 2 is forgotten password and 3 is
         * register.
         */
        const val TYPE = "type" //登录类型
    }

    /**
     * Defaults to 3 (register) when the extra is absent; both init and onButtonClick branch on it.
     */
    private var type = 3

    /**
     * Assigned at the end of init; onButtonClick depends on it being set first.
     */
    private lateinit var iLoginActivityPresenter: ILoginOtherActivityPresenter

    /**
     * Leaves only the newest MainActivity open, so pressing back does not return to the login
     * screens.
     */
    override fun fastLoginSuccess() {
        startActivity<MainActivity>()
        finish()
        ActivityUtils.finishOtherActivitiesExceptNewest(MainActivity::class.java)
    }

    override fun sendVerifySuccess() {
        val tv_sendVerifyCode = findViewById<AppCompatTextView>(R.id.tv_sendVerifyCode)
        // Blocks further code requests until the countdown finishes.
        tv_sendVerifyCode.isEnabled = false
        // interval emits 0, 1, 2 and so on, and take(61) stops after tick 60. Each tick sets the
        // label to 60 - tick, so it reads 60s, 59s and down to 0s. The filter passes only tick 60,
        // and that single emission re-enables the view and restores its original text.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60 + 1 /*事件个数*/).init(this)
                .filter { it ->
                    (findViewById<AppCompatTextView>(R.id.tv_sendVerifyCode)).text = SpannableString("${(60 - it)}s")
                    return@filter it > 59
                }.subscribe {
                    findViewById<AppCompatTextView>(R.id.tv_sendVerifyCode).isEnabled = true
                    findViewById<AppCompatTextView>(R.id.tv_sendVerifyCode).setText(R.string.login_sendVerifyCode)
                }
    }

    /**
     * Once the forgotten-password code is verified, this screen is replaced by the reset page.
     */
    override fun verifyFindPwdSuccess() {
        startActivity<LoginResetPassActivity>()
        finish()
    }

    override fun resetPassSuccess() {
    }

    override fun init() {
        clickBlankArea2HideSoftInput()
        // A value other than 1 to 3 leaves the layout's labels unchanged and makes every click
        // branch do nothing.
        type = intent.getIntExtra(TYPE, 3)
        when (type) {
            1/* 快速登录 */ -> {
                findViewById<AppCompatTextView>(R.id.tv_title).setText(R.string.login_fastLogin)
                findViewById<AppCompatButton>(R.id.btn_next).setText(R.string.login)
            }
            2/* 忘记密码 */ -> {
                findViewById<AppCompatTextView>(R.id.tv_title).setText(R.string.login_findPwd)
                findViewById<AppCompatButton>(R.id.btn_next).setText(R.string.login_next)
            }
            3/* 注册 */ -> {
                findViewById<AppCompatTextView>(R.id.tv_title).setText(R.string.login_register)
                findViewById<AppCompatButton>(R.id.btn_next).setText(R.string.login_next)
            }
            else -> {

            }
        }
        iLoginActivityPresenter = LoginOtherActivityPresenter(this)
    }

    override fun isSetStatusBar(): Boolean {
        return false
    }

    override fun layoutId(): Int {
        return R.layout.login_activity_other
    }

    override fun onButtonClick(view: View) {
        when (view) {
            // The tapped view is compared with freshly looked-up views to pick the branch.
            findViewById<AppCompatTextView>(R.id.tv_sendVerifyCode) -> {
                when (type) {
                    1/* 快速登录 */ -> {
                        val et_phoneNumber = findViewById<EditText>(R.id.et_phoneNumber)
                        iLoginActivityPresenter.sendLoginCode(et_phoneNumber)
                    }
                    2/* 忘记密码 */ -> {
                        val et_phoneNumber = findViewById<EditText>(R.id.et_phoneNumber)
                        iLoginActivityPresenter.sendForgetPassCode(et_phoneNumber)
                    }
                    3/* 注册 */ -> {
                        // In register mode, both the send-code tap and the next tap only show a
                        // toast.
                        xyToast("敬请期待")
                    }
                    else -> {

                    }
                }
            }
            findViewById<AppCompatButton>(R.id.btn_next) -> {
                when (type) {
                    1/* 快速登录 */ -> {
                        // Both the login and the verification calls take the et_passWordAgain
                        // field as their input.
                        val et_passWordAgain = findViewById<EditText>(R.id.et_passWordAgain)
                        iLoginActivityPresenter.smsLogin(et_passWordAgain)
                    }
                    2/* 忘记密码 */ -> {
                        val et_passWordAgain = findViewById<EditText>(R.id.et_passWordAgain)
                        iLoginActivityPresenter.verifyForgetPassCode(et_passWordAgain)
                    }
                    3/* 注册 */ -> {
                        xyToast("敬请期待")
                    }
                    else -> {

                    }
                }
            }
        }
    }
}
