package app.education.researchpioneers

import app.education.researchpioneers.ui.activities.authenticationModule.Login
import app.education.researchpioneers.ui.activities.authenticationModule.Splash
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

class SplashLoginTest : AppTest() {
    @Test
    fun notLoggedInSplashOpensLogin() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(Login::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(Login::class.java, next).setup().get()
        assertEquals(true, login.findViewById<android.view.View>(R.id.btLogin).isShown)
    }
}
