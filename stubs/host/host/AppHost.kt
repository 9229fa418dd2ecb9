// Stand-in for the Android device: runs the app in Robolectric, started from the manifest's
// launcher activity, against the stand-in server, and prints each screen the app opens.
// Run it with: mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Daccount=.. -Dpassword=..]
// Given an account, it types it on the login screen and presses the login button, as a user would.
package host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.ui.activity.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer

@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun run() {
        StubServer.start(StubServer.DEFAULT_PORT)
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var typed = false
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            println("screen: ${activity.javaClass.simpleName}")
            val account = System.getProperty("account")
            if (activity is LoginActivity && account != null && !typed) {
                typed = true
                activity.findViewById<EditText>(R.id.et_loginId).setText(account)
                activity.findViewById<EditText>(R.id.et_loginPwd).setText(System.getProperty("password", ""))
                activity.findViewById<Button>(R.id.btn_login).performClick()
            }
            // Unlike a device, the run ends once no new activity is asked for within 10 s.
            intent = next()
        }
    }

    /** The next activity the app asks for, waiting up to 10 s while the main thread runs. */
    private fun next(): Intent? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }
}
