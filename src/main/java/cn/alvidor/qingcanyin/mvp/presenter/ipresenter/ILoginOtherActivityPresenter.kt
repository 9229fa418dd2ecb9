/*
 * Presenter contract for code-based login and password reset, where each call reads its input
 * straight from the EditText passed in.
 */
package cn.alvidor.qingcanyin.mvp.presenter.ipresenter

import android.widget.EditText

interface ILoginOtherActivityPresenter : IPresenter {
    fun sendLoginCode(et_phoneNumber: EditText)
    fun smsLogin(et_verifyCode: EditText)
    fun sendForgetPassCode(et_phoneNumber: EditText)
    fun verifyForgetPassCode(et_verifyCode: EditText)
    fun resetPass(et_passWord: EditText,et_passWordAgain: EditText)
}
