/*
 * Declares the account operations behind login: password login, SMS-code login, the three-step
 * password reset (send code, verify it, set the new password), token refresh, QR-code login with
 * its scanned and cancelled notices, and fetching the user profile. Each request returns an RxJava
 * Observable of Response. Unlike the other models here, the lifecycle parameter has no default, so
 * every caller must pass a BaseActivity or null explicitly.
 */
package cn.alvidor.qingcanyin.mvp.model.imodel

import cn.alvidor.qingcanyin.entity.Response
import cn.alvidor.qingcanyin.entity.TokenInfo
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.entity.VerifyCode
import cn.alvidor.qingcanyin.entity.VerifyFindPwdCode
import cn.alvidor.qingcanyin.ui.activity.BaseActivity

import io.reactivex.Observable

/**
 * getUserInfo is overloaded. The form that takes a token returns an Observable for the caller to
 * subscribe to. The other form needs a non-null BaseActivity, returns nothing and reports only a
 * Boolean through its complete callback.
 */
interface ILoginModel:IModel {

    /**
     * 登录
     * @param user 账号
     * @param pass 密码
     */
    fun login(user:String,pass:String,lifecycle: BaseActivity?): Observable<Response<TokenInfo>>

    /**
     *发送短信登录验证码
     */
    fun sendLoginCode(phone:String,lifecycle: BaseActivity?):Observable<Response<VerifyCode>>
    /**
     *验证短信登录验证码
     */
    fun smsLogin(phone:String,verifyCode:String,keycode:String,lifecycle: BaseActivity?):Observable<Response<TokenInfo>>
    /**
     *发送找回密码验证码
     */
    fun sendForgetPassCode(phone:String,lifecycle: BaseActivity?):Observable<Response<VerifyCode>>
    /**
     *验证找回密码验证码
     */
    fun verifyForgetPassCode(phone:String,verifyCode:String,keycode:String,lifecycle: BaseActivity?):
            Observable<Response<VerifyFindPwdCode>>
    /**
     *重置密码
     */
    fun resetPass(phone:String,pass:String,setPassCode:String,lifecycle: BaseActivity?):
            Observable<Response<TokenInfo>>
    /**
     *刷新token
     */
    fun refreshUserToken(refreshToken:String,lifecycle: BaseActivity?):
            Observable<Response<TokenInfo>>

    /**
     *二维码登录
     */
    fun qrLogin(qrcode:String,lifecycle: BaseActivity?):
            Observable<Response<QrcodeLogin>>

    /**
     *二维码扫描成功
     */
    fun qrcodeSuccess(qlid:String,lifecycle: BaseActivity?):
            Observable<Response<String>>
    /**
     *取消二维码登录
     */
    fun qrcodeCancel(qlid:String,lifecycle: BaseActivity?):
            Observable<Response<String>>


    /**
     * 获取用户信息
     */
    fun getUserInfo(userToken: String,lifecycle: BaseActivity?): Observable<Response<UserInfo>>

    /**
     * 获取用户信息
     */
    fun getUserInfo(lifecycle: BaseActivity,complete:(state: Boolean) -> Unit)

}
