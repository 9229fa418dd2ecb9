/*
 * Presenter contract for logging in from an ID field and a password field.
 */
package cn.alvidor.qingcanyin.mvp.presenter.ipresenter

import android.widget.EditText

interface ILoginActivityPresenter : IPresenter {
    fun login(et_loginId: EditText, et_loginPwd: EditText)
}
