/*
 * Login screen that passes the id and password fields to a presenter and opens MainActivity, then
 * closes itself, once loginSuccess is called. onButtonClick routes the links to LoginOtherActivity
 * with "type" 1, 2 or 3 for fast login, password recovery and registration. The last typed login
 * id is saved to SPUtils in onStop and restored into the field by init.
 */
package cn.alvidor.qingcanyin.ui.activity

import android.view.View

import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.entity.UserInfo
import cn.alvidor.qingcanyin.mvp.presenter.LoginActivityPresenter
import cn.alvidor.qingcanyin.mvp.presenter.ipresenter.ILoginActivityPresenter
import cn.alvidor.qingcanyin.mvp.view.ILoginActivityView

import com.blankj.utilcode.util.SPUtils

import kotlinx.android.synthetic.main.login_activity_login.*

import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity(), ILoginActivityView {

    /**
     * Both supertypes supply getInterface, so this override explicitly picks ILoginActivityView's
     * version.
     */
    override fun <T> getInterface(): T = super<ILoginActivityView>.getInterface()

    private lateinit var iLoginActivityPresenter: ILoginActivityPresenter
    override fun loginSuccess(userInfo: UserInfo) {
        startActivity<MainActivity>()
        finish()
    }

    override fun layoutId(): Int = R.layout.login_activity_login

    override fun isSetStatusBar(): Boolean = false

    override fun init() {
        // The presenter must exist before the login button can be handled, or the lateinit access
        // throws.
        iLoginActivityPresenter = LoginActivityPresenter(this)
        clickBlankArea2HideSoftInput()

        tv_fastLogin.setOnClickListener(this)
        tv_findPassword.setOnClickListener(this)
        et_loginId.setText(SPUtils.getInstance().getString("loginId"))
        // Puts the cursor after the restored id so the user can keep typing.
        et_loginId.setSelection(et_loginId.text.length)



    }

    override fun onButtonClick(view: View) {
        when (view) {
            btn_login -> {
                iLoginActivityPresenter.login(et_loginId, et_loginPwd)
            }
            tv_fastLogin -> {
                startActivity<LoginOtherActivity>("type" to 1)
            }
            tv_findPassword -> {
                startActivity<LoginOtherActivity>("type" to 2)
            }
            btn_register -> {
                startActivity<LoginOtherActivity>("type" to 3)
            }
        }
    }

    override fun onClick(view: View?) {
        // Null views are ignored; only non-null ones are passed to BaseActivity.
        if (view != null) {
            super.onClick(view)
        }
    }

    override fun onStop() {
        SPUtils.getInstance().put("loginId", et_loginId.text.toString())
        super.onStop()
    }
}
