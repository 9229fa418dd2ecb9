/*
 * Drives the login screen's secondary flows against the test server: SMS login, password reset
 * after a texted code, and the register entry. Each flow is reached by opening LoginOtherActivity
 * from a different link on LoginActivity. The open helper always goes through the login screen
 * first. sendCode reads the code the server recorded for the phone instead of one shown in the UI.
 * Assertions on server.calls() check the exact order of requests, so a flow that adds, drops or
 * reorders a request fails even when the screen outcome is right.
 */
package cn.alvidor.qingcanyin

import android.app.Activity
import android.widget.TextView
import cn.alvidor.qingcanyin.ui.activity.LoginActivity
import cn.alvidor.qingcanyin.ui.activity.LoginOtherActivity
import cn.alvidor.qingcanyin.ui.activity.LoginResetPassActivity
import cn.alvidor.qingcanyin.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** SMS login, resetting a forgotten password, and the register entry. */
class LoginOtherTest : AppTest() {

    /** Opens LoginOtherActivity from the login screen's link or button. */
    private fun open(linkId: Int): Activity {
        // The same activity class serves all three flows, and only the link clicked here decides
        // which one runs. The returned activity is started with exactly the intent the login
        // screen sent.
        val login = start(android.content.Intent(app, LoginActivity::class.java))
        login.click(linkId)
        val intent = nextStarted()
        assertStarted(LoginOtherActivity::class.java, intent)
        return start(intent!!)
    }

    /** Asks for a code for the phone and waits until the stand-in has texted it. */
    private fun Activity.sendCode(phone: String): String {
        type(R.id.et_phoneNumber, phone)
        click(R.id.tv_sendVerifyCode)
        var code: String? = null
        // code is captured inside the condition, so the value found on the successful poll is the
        // one returned.
        waitUntil("the texted code") { code = server.lastCode(phone); code != null }
        // The second wait holds until the send button is disabled, so the caller types the code
        // only after the activity has handled the send and started its countdown.
        waitUntil("the countdown") { !findViewById<TextView>(R.id.tv_sendVerifyCode).isEnabled }
        return code!!
    }

    @Test
    fun smsLoginOpensMain() {
        val other = open(R.id.tv_fastLogin)
        other.type(R.id.et_passWordAgain, other.sendCode("13800000002"))
        other.click(R.id.btn_next)
        assertStarted(MainActivity::class.java, nextStarted())
        // The list is exact: fetching the user info after the SMS login is part of the expected
        // flow.
        assertEquals(listOf("login.User.sendLoginCode", "login.User.smsLogin", "user.User.getUserInfo"), server.calls())
    }

    @Test
    fun badPhoneSendsNothingAndWrongCodeShowsServerMessage() {
        val other = open(R.id.tv_fastLogin)
        other.type(R.id.et_phoneNumber, "12345")
        // "12345" is not a valid phone number, so the check fails before any request: the toast
        // appears and the call list stays empty.
        other.click(R.id.tv_sendVerifyCode)
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), server.calls())

        val code = other.sendCode("13800000002")
        // Whatever code the server texted, the typed one differs from it: a real code of 000000 is
        // answered with 111111, and anything else with 000000.
        other.type(R.id.et_passWordAgain, if (code == "000000") "111111" else "000000")
        other.click(R.id.btn_next)
        // The server's rejection must leave the user on this screen, with its message shown as the
        // toast.
        assertNull(nextStarted(2))
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resetForgottenPasswordThenLoginWithIt() {
        val other = open(R.id.tv_findPassword)
        other.type(R.id.et_passWordAgain, other.sendCode("13800000001"))
        other.click(R.id.btn_next)
        val intent = nextStarted()
        assertStarted(LoginResetPassActivity::class.java, intent)
        val reset = start(intent!!)
        reset.type(R.id.et_passWord, "654321")
        // The second field differs in its last digit, so the check fails locally with a toast and
        // sends no request, as the exact call list below confirms.
        reset.type(R.id.et_passWordAgain, "654320")
        reset.click(R.id.btn_next)
        assertEquals("两次密码不一样", ShadowToast.getTextOfLatestToast())
        reset.type(R.id.et_passWordAgain, "654321")
        reset.click(R.id.btn_next)
        assertStarted(MainActivity::class.java, nextStarted())
        assertEquals(listOf("login.User.sendForgetpassCode", "login.User.verifyForgetpassCode", "login.User.resetPass",
                "user.User.getUserInfo"), server.calls())

        // After the reset, the old password no longer signs in and the new one reaches
        // MainActivity, which proves the server stored the change.
        assertNull(login("13800000001", "123456"))
        assertStarted(MainActivity::class.java, login("13800000001", "654321"))
    }

    @Test
    fun registerShowsItsAnswer() {
        val other = open(R.id.btn_register)
        // Clicking next in the register flow gives only a toast and sends nothing.
        other.click(R.id.btn_next)
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), server.calls())
    }
}
