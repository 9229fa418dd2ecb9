/*
 * Wraps the login, verification-code, password-reset, token-refresh, user-info and QR-code
 * endpoints. Each method builds a signed payload with requestSign from a method name and key/value
 * pairs, sends it through a service from APIUtils.getService, and ties the returned Observable to
 * the given activity with init. getUserInfo(lifecycle, complete) is the one method that chains
 * calls. It reads the token saved in DataUtils and then fetches user info directly, refreshes the
 * token first, or falls back to login(lifecycle). Fresh tokens and user info are written back to
 * DataUtils.
 */
package cn.alvidor.qingcanyin.mvp.model

import cn.alvidor.qingcanyin.api.APILoginService
import cn.alvidor.qingcanyin.api.APIService
import cn.alvidor.qingcanyin.api.APIUtils
import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.entity.TokenInfo
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.entity.VerifyCode
import cn.alvidor.qingcanyin.entity.VerifyFindPwdCode
import cn.alvidor.qingcanyin.mvp.model.imodel.ILoginModel
import cn.alvidor.qingcanyin.mvp.model.imodel.IModel
import cn.alvidor.qingcanyin.mvp.model.imodel.QrcodeLogin
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import cn.alvidor.qingcanyin.utils.DataUtils
import cn.alvidor.qingcanyin.getSystemSeconds
import cn.alvidor.qingcanyin.init
import cn.alvidor.qingcanyin.request
import io.reactivex.Observable

class LoginModel : ILoginModel {

    /**
     * Serves every call except qrcodeSuccess and qrcodeCancel, which use apiService and get a
     * plain String payload.
     */
    private val apiLoginService = APIUtils.getService(APILoginService::class.java)
    private val apiService = APIUtils.getService(APIService::class.java)
    /**
     * 发送短信验证码
     */
    override fun sendLoginCode(
        phone: String,
        lifecycle: BaseActivity?
    ): Observable<Response<VerifyCode>> {
        // The signed payload carries only the phone number.
        val observable =
            apiLoginService.sendLoginCode(requestSign("login.User.sendLoginCode", "phone" to phone))
        return observable.init(lifecycle)
    }


    /**
     * 密码登录
     */
    override fun login(
        user: String,
        pass: String,
        lifecycle: BaseActivity?
    ): Observable<Response<TokenInfo>> {
        // "type" adds IModel.CLIENT_TYPE; smsLogin and resetPass send it too, while the code and
        // verify calls do not.
        return apiLoginService.login(
            requestSign(
                "login.User.login",
                "user" to user, "pass" to pass, "type" to IModel.CLIENT_TYPE
            )
        ).init(lifecycle)
    }

    /**
     * 刷新用户Token
     */
    override fun refreshUserToken(
        refreshToken: String,
        lifecycle: BaseActivity?
    ): Observable<Response<TokenInfo>> {
        // Calls the same service function as password login. Only the signed method name and the
        // refresh_token parameter differ, and the reply is read as TokenInfo as well.
        return apiLoginService.login(
            requestSign(
                "login.User.refreshusertoken",
                "refresh_token" to refreshToken
            )
        ).init(lifecycle)
    }

    /**
     * qr登录
     */
    override fun qrLogin(
        qrcode: String,
        lifecycle: BaseActivity?
    ): Observable<Response<QrcodeLogin>> {
        // openid is read from the user info stored in DataUtils at the moment this is called, not
        // from a parameter.
        return apiLoginService.qrLogin(
            requestSign(
                "user.Qrcode.qrcodeLogin",
                "openid" to (DataUtils.getUserInfo().openid),
                "qrcode" to qrcode
            )
        ).init(lifecycle)
    }


    /**
     * 短信登录
     */
    override fun smsLogin(
        phone: String,
        verifyCode: String,
        keycode: String,
        lifecycle: BaseActivity?
    ): Observable<Response<TokenInfo>> {
        // Sends the phone, the code the user typed and keycode together, plus the client type.
        val observable = apiLoginService.smsLogin(
            requestSign(
                "login.User.smsLogin",
                "phone" to phone, "verifycode" to verifyCode, "keycode" to keycode, "type" to IModel.CLIENT_TYPE
            )
        )
        return observable.init(lifecycle)
    }

    /**
     * 发送找回密码验证码
     */
    override fun sendForgetPassCode(
        phone: String,
        lifecycle: BaseActivity?
    ): Observable<Response<VerifyCode>> {
        // Same single phone field as sendLoginCode, but signed under the forget-password method
        // name.
        val observable =
            apiLoginService.sendForgetPassCode(
                requestSign(
                    "login.User.sendForgetpassCode",
                    "phone" to phone
                )
            )
        return observable.init(lifecycle)
    }

    /**
     * 验证找回密码
     *
     */
    override fun verifyForgetPassCode(
        phone: String,
        verifyCode: String,
        keycode: String,
        lifecycle: BaseActivity?
    ): Observable<Response<VerifyFindPwdCode>> {
        // Same three fields as smsLogin but without "type"; the reply type is VerifyFindPwdCode
        // instead of a token.
        val observable = apiLoginService.verifyForgetPassCode(
            requestSign(
                "login.User.verifyForgetpassCode",
                "phone" to phone, "verifycode" to verifyCode, "keycode" to keycode
            )
        )
        return observable.init(lifecycle)
    }

    /**
     * 重设密码
     *
     */
    override fun resetPass(
        phone: String,
        pass: String,
        setPassCode: String,
        lifecycle: BaseActivity?
    ): Observable<Response<TokenInfo>> {
        // Returns TokenInfo like the login calls, so a successful reset also yields a token.
        return apiLoginService.resetPass(
            requestSign(
                "login.User.resetPass",
                "phone" to phone, "pass" to pass, "setpasscode" to setPassCode,
                "type" to IModel.CLIENT_TYPE
            )
        ).init(lifecycle)
    }

    /**
     * 获取个人信息 本地 or 新接口
     */
    override fun getUserInfo(lifecycle: BaseActivity, complete: (Boolean) -> Unit) {

        //用Token拉取个人信息并保存到本地
        fun loadUserInfo(userToken: String) {
            // complete is handed to request, so it learns the outcome of the fetch. On success the
            // received UserInfo replaces the locally saved copy.
            getUserInfo(userToken, lifecycle).request(
                lifecycle,
                message = "正在刷新用户信息···",
                complete = complete
            ) {
                DataUtils.saveUserInfo(it)
            }
        }

        // No saved token means no refresh is possible, so only the login fallback remains.
        when (DataUtils.getUserToken() != null) {
            true -> {

                // Times are in seconds. Example: refresh_time=1000 and expires_in=7200. At
                // now=5000, 8200>5000, so the token is still valid. At now=100000 it has expired,
                // but 1000+864000>100000, so it is refreshed. At now=900000 both checks fail and
                // login(lifecycle) runs.
                DataUtils.getUserToken()?.run {
                    val now = getSystemSeconds()
                    when {
                        //Token未过期不需更新
                        refresh_time + expires_in > now -> {
                            val userToken = user_token
                            if (userToken != null && userToken.isNotEmpty()) {
                                loadUserInfo(userToken)
                            } else {
                                // A valid expiry window with a null or empty user_token still
                                // falls back to login.
                                login(lifecycle)
                            }

                        }
                        //Token已过期但未到10天
                        refresh_time + 86400 * 10 > now -> {
                            //执行刷新接口
                            val refreshToken = refresh_token
                            if (refreshToken != null && refreshToken.isNotEmpty()) {
                                // Code "8009" goes to login. A success with data saves the new
                                // token and then loads user info with it. A missing data object, a
                                // null new user_token, a non-success reply or an error all call
                                // complete(false).
                                refreshUserToken(refreshToken, lifecycle).request(
                                    lifecycle,
                                    message = "正在验证用户信息···", response = {
                                        when (it.code) {
                                            //提交内容不合法，账号已注销，请重新登录账号!
                                            "8009" -> {
                                                login(lifecycle)
                                            }

                                            else -> when (it.success()) {
                                                true -> {
                                                    //重新保存UserToken
                                                    it.data?.run {
                                                        // The token is saved before loading user info, so
                                                        // the stored refresh_time and expires_in match the
                                                        // new token.
                                                        DataUtils.saveUserToken(this)
                                                        when (val newUserToken = user_token) {
                                                            null -> {
                                                                complete(false)
                                                            }

                                                            else -> {
                                                                loadUserInfo(newUserToken)
                                                            }
                                                        }
                                                    } ?: Unit.apply {
                                                        // This branch runs only when the refresh reply has
                                                        // no data.
                                                        complete(false)
                                                    }
                                                }
                                                else -> {
                                                    complete(false)
                                                }
                                            }
                                        }
                                    }, error = {
                                        complete(false)
                                    })
                            } else {
                                login(lifecycle)
                            }

                        }
                        //Token超过十天请重新登录
                        else -> {
                            // Here refresh_time is more than 864000 seconds (10 days) in the past,
                            // so the refresh token is not tried.
                            login(lifecycle)
                        }
                    }
                }
            }
            false -> {
                login(lifecycle)
            }
        }

    }

    /**
     * 获取新个人信息
     */
    override fun getUserInfo(
        userToken: String,
        lifecycle: BaseActivity?
    ): Observable<Response<UserInfo>> {
        // This overload only fetches; the lifecycle-and-callback overload above is what saves the
        // result.
        return apiLoginService.getUserInfo(
            requestSign("user.User.getUserInfo", "user_token" to userToken)
        ).init(lifecycle)
    }

    /**
     * 用户登录扫码成功
     */
    override fun qrcodeSuccess(
        qlid: String,
        lifecycle: BaseActivity?
    ): Observable<Response<String>> {
        // The reply is taken as a raw string rather than a typed entity.
        return apiService.requestString(
            requestSign(
                "user.Qrcode.qrcodeSuccess",
                "qlid" to qlid
            )
        ).init(lifecycle)
    }


    /**
     * 用户登录取消
     */
    override fun qrcodeCancel(
        qlid: String,
        lifecycle: BaseActivity?
    ): Observable<Response<String>> {
        // Same shape as qrcodeSuccess; only the signed method name differs.
        return apiService.requestString(
            requestSign(
                "user.Qrcode.qrcodeCancle",
                "qlid" to qlid
            )
        ).init(lifecycle)
    }


}
