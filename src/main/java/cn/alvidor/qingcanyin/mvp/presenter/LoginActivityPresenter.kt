/*
 * Checks the login form, then chains two model calls: it logs in with the id and password, saves
 * the returned token, fetches the user info with that token, saves it and tells the view. An empty
 * field stops everything before any request. The id is checked before the password.
 */
package cn.alvidor.qingcanyin.mvp.presenter

import android.widget.EditText
import cn.alvidor.qingcanyin.mvp.model.LoginModel
import cn.alvidor.qingcanyin.mvp.model.imodel.ILoginModel
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.ILoginActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.ILoginActivityView
import cn.alvidor.qingcanyin.mvp.view.IView
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.request
import cn.alvidor.qingcanyin.xyToast
import com.blankj.utilcode.util.KeyboardUtils

class LoginActivityPresenter constructor(override var iView: IView) :
    ILoginActivityPresenter {
    private val loginModel: ILoginModel = LoginModel()
    /**
     * Resolved once at construction, so loginSuccess always goes to the view obtained from the
     * iView passed in.
     */
    private val view = iView.getInterface<ILoginActivityView>()
    override fun login(et_loginId: EditText, et_loginPwd: EditText) {
        val loginId = et_loginId.text.toString()
        val loginPwd = et_loginPwd.text.toString()
        // Only emptiness is checked, so whitespace-only input such as " " still reaches the
        // request.
        if (loginId.isEmpty()) {
            xyToast("账号不能为空")
            // Opens the keyboard on the empty field so the user can type into it straight away.
            KeyboardUtils.showSoftInput(et_loginId)
        } else if (loginPwd.isEmpty()) {
            xyToast("密码不能为空")
            KeyboardUtils.showSoftInput(et_loginPwd)
        } else {
            // Log in first, then fetch the user info with the returned token
            loginModel.login(loginId, loginPwd, activity).request(activity,
                "正在验证账号信息···", success = {
                    DataUtils.saveUserToken(it)
                    it.user_token?.let { userToken ->
                        loginModel.getUserInfo(userToken, activity).request(
                            activity,
                            "正在拉取用户信息···",
                            success = {
                                DataUtils.saveUserInfo(it)
                                view.loginSuccess(it)
                            }
                        )
                    }
                })
        }
    }
}
