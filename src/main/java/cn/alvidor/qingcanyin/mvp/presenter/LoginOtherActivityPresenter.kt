/*
 * Drives SMS-code login and the forgot-password reset for one view, checking input locally before
 * calling LoginModel and reporting results through ILoginOtherActivityView. Login runs
 * sendLoginCode then smsLogin. Reset runs sendForgetPassCode, verifyForgetPassCode, then
 * resetPass, and each step stores a phone number or server key that the next step reads. A
 * successful smsLogin or resetPass saves the returned token, fetches user info with it and saves
 * that before notifying the view.
 */
package cn.alvidor.qingcanyin.mvp.presenter

import android.widget.EditText
import cn.alvidor.qingcanyin.mvp.model.LoginModel
import cn.alvidor.qingcanyin.mvp.model.imodel.ILoginModel
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.ILoginOtherActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.ILoginOtherActivityView
import cn.alvidor.qingcanyin.mvp.view.IView
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.xyToast
import com.blankj.utilcode.util.RegexUtils

class LoginOtherActivityPresenter(override var iView: IView) : ILoginOtherActivityPresenter {
    private val loginModel: ILoginModel = LoginModel()
    /**
     * Runs at construction, so getInterface() must return an ILoginOtherActivityView or creating
     * the presenter throws ClassCastException.
     */
    private val loginOtherView = iView.getInterface() as ILoginOtherActivityView
    private var loginPhoneNumber = "" // 快速验证的时候的登陆手机号码
    /**
     * Stays null until a code send succeeds, and smsLogin refuses to run until then.
     */
    private var loginCodeKey: String? = null // 快速验证的时的key
    private var findPwdCodeKey: String? = null // 找回密码获取到的key
    /**
     * Kept for the presenter of the reset screen, which the verify step opens.
     */
    companion object {
        /**
         * Companion properties are static, so every instance of this presenter shares this number
         * and setPassCode.
         */
        private var findPwdPhoneNumber = "" // 找回密码时的手机号码
        private var setPassCode: String? = null // 重置密码的时候，返回过来的setpasscode
    }
    override fun sendLoginCode(et_phoneNumber: EditText) {
        // Assigned before validation, so an invalid entry still replaces the previously stored
        // number.
        loginPhoneNumber = et_phoneNumber.text.toString()
        checkPhoneNumber(loginPhoneNumber) {
            loginModel.sendLoginCode(loginPhoneNumber, activity).request(
                activity,
                "验证码发送中···",
                1
            ) {
                // The key is never cleared after login, so a later smsLogin reuses it until the
                // next successful send overwrites it.
                loginCodeKey = it.codekey
                loginOtherView.sendVerifySuccess()
            }
        }
    }

    override fun smsLogin(et_verifyCode: EditText) {
        val verifyCode = et_verifyCode.text.toString()
        checkVerifyCode(loginPhoneNumber, loginCodeKey, verifyCode) {
            // A mutable property can't be smart-cast, so let captures a non-null key even though
            // checkVerifyCode already required one.
            loginCodeKey?.let { codeKey ->
                loginModel.smsLogin(loginPhoneNumber, verifyCode, codeKey, activity).request(
                    activity,
                    "正在验证中···"
                ) {
                    // The token is saved first; if user_token is null, no user info is fetched and
                    // fastLoginSuccess is never called.
                    DataUtils.saveUserToken(it)
                    it.user_token?.let { token ->
                        loginModel.getUserInfo(token, activity).request(activity, "正在拉取用户信息···") {
                            DataUtils.saveUserInfo(it)
                            loginOtherView.fastLoginSuccess()
                        }
                    }
                }
            }
        }
    }

    override fun sendForgetPassCode(et_phoneNumber: EditText) {
        findPwdPhoneNumber = et_phoneNumber.text.toString()
        checkPhoneNumber(findPwdPhoneNumber) {
            loginModel.sendForgetPassCode(findPwdPhoneNumber, activity).request(
                activity,
                "验证码发送中···",
                1
            ) {
                findPwdCodeKey = it.codekey
                loginOtherView.sendVerifySuccess()
            }
        }
    }

    override fun verifyForgetPassCode(et_verifyCode: EditText) {
        val verifyCode = et_verifyCode.text.toString()
        checkVerifyCode(findPwdPhoneNumber, findPwdCodeKey, verifyCode) {
            findPwdCodeKey?.let { codeKey ->
                loginModel.verifyForgetPassCode(findPwdPhoneNumber, verifyCode, codeKey, activity)
                    .request(activity, "正在验证中···") {
                        // Written to the shared companion property, so resetPass can read it from
                        // any instance.
                        setPassCode = it.setpasscode
                        loginOtherView.verifyFindPwdSuccess()
                    }
            }
        }
    }

    override fun resetPass(et_passWord: EditText, et_passWordAgain: EditText) {
        val password = et_passWord.text.toString()
        val passWordAgain = et_passWordAgain.text.toString()
        when {
            (setPassCode==null || setPassCode!!.isEmpty()) -> "请先获取并输入验证码".xyToast()
            password.isEmpty() -> "密码不能为空".xyToast()
            password != passWordAgain -> "两次密码不一样".xyToast()
            else -> {
                // Uses let for the same smart-cast reason as smsLogin, since the first branch
                // already excluded null.
                setPassCode?.let { passCode ->
                    loginModel.resetPass(findPwdPhoneNumber, password, passCode, activity).request(activity, "正在修改···") {
                        DataUtils.saveUserToken(it)
                        // As in smsLogin, a null user_token skips the user-info fetch and
                        // resetPassSuccess.
                        it.user_token?.let { token ->
                            loginModel.getUserInfo(token, activity).request(activity, "正在拉取用户信息···") {
                                DataUtils.saveUserInfo(it)
                                loginOtherView.resetPassSuccess()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 手机号码格式正确时才执行 next
     */
    private fun checkPhoneNumber(phoneNumber:String,next:()->Unit){
        // If the format check fails, the user sees a toast and next is not called, so no request
        // is sent.
        if (RegexUtils.isMobileExact(phoneNumber)) {
            next()
        } else {
            "手机号码格式错误".xyToast()
        }
    }
    private fun checkVerifyCode(phoneNumber: String,key:String?,verifyCode:String,next:()->Unit){
        // Only emptiness is checked, and nothing is trimmed, so a code of one space passes and is
        // sent as typed.
        if (phoneNumber.isEmpty() || key.isNullOrEmpty()) {
            "请先获取验证码".xyToast()
        } else {
            if (verifyCode.isEmpty()) {
                "验证码不能为空".xyToast()
            } else next()
        }
    }
}
