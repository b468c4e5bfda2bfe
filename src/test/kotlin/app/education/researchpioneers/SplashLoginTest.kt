/*
 * Tests how the launch screen routes a user from the stored session and the backend's account
 * status. With no session it opens Login after a short delay. With an active stored session it
 * asks the backend for the account status, then opens Dashboard and finishes. For an account the
 * backend marks inactive, it clears the stored session and shows a dialog whose negative button
 * closes the app without opening another screen. A DEACTIVATE extra clears the session during
 * setup and then leads to Login.
 */
package app.education.researchpioneers

import android.app.AlertDialog
import android.content.Intent
import app.education.researchpioneers.ui.activities.authenticationModule.Login
import app.education.researchpioneers.ui.activities.authenticationModule.Splash
import app.education.researchpioneers.ui.activities.common.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class SplashLoginTest : AppTest() {
    @Test
    fun notLoggedInSplashOpensLogin() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        // Runs the main-looper tasks due within one second, which includes the delayed move to
        // Login.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(Login::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(Login::class.java, next).setup().get()
        // isShown is true only if the button and every parent are visible, so the login form
        // really is on screen.
        assertEquals(true, login.findViewById<android.view.View>(R.id.btLogin).isShown)
    }

    @Test
    fun loggedInSplashChecksStatusThenOpensDashboard() {
        storeSession(addUser(STUDENT, "sam@example.com"))
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        // The status check is asynchronous. peek leaves the intent queued, so the next line can
        // still take it.
        waitUntil("Dashboard") { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(Dashboard::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val dashboard = Robolectric.buildActivity(Dashboard::class.java, next).setup().get()
        assertEquals(context.getString(R.string.find_your_teacher), dashboard.supportActionBar!!.title)
    }

    @Test
    fun deactivatedAccountClearsSessionAndShowsDialog() {
        val user = addUser(TEACHER, "tina@example.com")
        // Only the backend's record is inactive; the session stored on the device still looks
        // logged in.
        user.active = false
        storeSession(user)
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        waitUntil("deactivated dialog") { dialogText() == context.getString(R.string.account_deactivated) }
        assertFalse(sp.getBoolean(SP_isUserLoggedIn))
        assertEquals("", sp.getString(SP_userModel))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(splash.isFinishing)
        // null means the splash started no next screen before finishing.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun deactivateExtraClearsSessionThenOpensLogin() {
        storeSession(addUser(STUDENT, "dan@example.com"))
        val intent = Intent(context, Splash::class.java).putExtra("DEACTIVATE", true)
        val splash = Robolectric.buildActivity(Splash::class.java, intent).setup().get()
        // The session is already cleared when setup returns, before any looper idling.
        assertFalse(sp.getBoolean(SP_isUserLoggedIn))
        assertEquals("", sp.getString(SP_userType))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(Login::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
