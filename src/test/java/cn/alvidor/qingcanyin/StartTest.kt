/*
 * Checks start-up routing and password login against the server's call log. server.calls() lists
 * the method names in order, so tests compare exact sequences or only the part after a saved
 * count. launch starts the app as a cold start, and nextStarted shows which screen it chose. login
 * gives the started intent, or null when the login screen stayed.
 */
package cn.alvidor.qingcanyin

import android.support.design.widget.TabLayout
import cn.alvidor.qingcanyin.ui.activity.LoginActivity
import cn.alvidor.qingcanyin.ui.activity.MainActivity
import cn.alvidor.qingcanyin.ui.service.SocketService
import cn.alvidor.qingcanyin.utils.DataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Launch, password login, saved sessions and the main screen. */
class StartTest : AppTest() {

    @Test
    fun launchWithoutSessionOpensLogin() {
        launch()
        assertStarted(LoginActivity::class.java, nextStarted())
        // Without a saved session, not a single call reaches the server.
        assertEquals(emptyList<String>(), server.calls())
    }

    @Test
    fun passwordLoginSavesSessionAndOpensMain() {
        assertStarted(MainActivity::class.java, login("13800000001", "123456"))
        // A login is exactly two calls: the login, then the profile fetch.
        assertEquals(listOf("login.User.login", "user.User.getUserInfo"), server.calls())
        assertEquals("张三", DataUtils.getUserInfo().nickname)
        assertTrue(DataUtils.getUserToken()!!.user_token!!.isNotEmpty())
    }

    @Test
    fun emptyAccountOrPasswordSendsNothing() {
        assertNull(login("", "123456"))
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast())
        assertNull(login("13800000001", ""))
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast())
        // Empty fields are refused with a toast before any call is made.
        assertEquals(emptyList<String>(), server.calls())
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStays() {
        assertNull(login("13800000001", "wrong"))
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        // A refused login must store no token.
        assertNull(DataUtils.getUserToken())
    }

    @Test
    fun savedValidSessionGoesStraightToMain() {
        login("13800000002", "123456")
        // Marks the call count, so only the calls made by launch are compared.
        val before = server.calls().size
        launch()
        assertStarted(MainActivity::class.java, nextStarted())
        assertEquals(listOf("user.User.getUserInfo"), server.calls().drop(before))
    }

    @Test
    fun expiredSessionIsRefreshedFirst() {
        // An expiry of 1 makes the saved token stale by the time of launch, so launch refreshes it
        // before fetching the profile.
        server.setTokenExpiresIn(1)
        login("13800000001", "123456")
        val oldToken = DataUtils.getUserToken()!!.user_token
        launch()
        assertStarted(MainActivity::class.java, nextStarted())
        assertEquals(listOf("login.User.login", "user.User.getUserInfo", "login.User.refreshusertoken", "user.User.getUserInfo"),
                server.calls())
        // The refresh must have stored a new token.
        assertTrue(oldToken != DataUtils.getUserToken()!!.user_token)
    }

    @Test
    fun refusedRefreshSendsUserToLogin() {
        server.setTokenExpiresIn(1)
        login("13800000001", "123456")
        server.reset() // the server forgets the session: its refresh token is refused with 8009
        launch()
        assertStarted(LoginActivity::class.java, nextStarted())
        // A refused refresh clears the saved token as well as routing to login.
        assertNull(DataUtils.getUserToken())
    }

    @Test
    fun refusedSessionStillGoesOn() {
        login("13800000002", "123456")
        server.reset() // the server forgets the session: its profile request is refused
        launch()
        assertStarted(MainActivity::class.java, nextStarted())
        // Even when the profile request is refused, launch still opens the main screen and only
        // shows the expiry toast.
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mainScreenHasTheTabsAndStartsTheSocket() {
        login("13800000001", "123456")
        val main = start(android.content.Intent(app, MainActivity::class.java))
        assertEquals(5, main.findViewById<TabLayout>(R.id.tl_main).tabCount)
        // The main screen starts the socket service once it is created.
        assertEquals(SocketService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
