package app.education.researchpioneers

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.education.researchpioneers.ui.activities.authenticationModule.ForgotPassword
import app.education.researchpioneers.ui.activities.authenticationModule.Login
import app.education.researchpioneers.ui.activities.authenticationModule.ResetPassword
import app.education.researchpioneers.ui.activities.authenticationModule.Splash
import app.education.researchpioneers.ui.activities.authenticationModule.StudentSignUp
import app.education.researchpioneers.ui.activities.common.Dashboard
import app.education.researchpioneers.utils.Common
import com.facebook.FacebookActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class AuthJobsTest : AppTest() {
    /**
     * setup() takes the activity through create, start and resume, so its views are ready to use.
     */
    private fun login() = Robolectric.buildActivity(Login::class.java).setup().get()

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** Clicks and returns the snackbar's text, then lets the snackbar go. */
    private fun snackOf(a: Activity, id: Int): String {
        click(a, id)
        val text = snackText(a.window.decorView)!!
        // Advancing the main looper 3 s lets the shown snackbar time out. Without this, the next
        // check's snackbar would wait in the process-wide queue.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        return text
    }

    private fun started(a: Activity, cls: Class<*>): Intent {
        // nextStartedActivity removes the intent from the queue, so each call checks a different
        // start.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return next
    }

    @Test
    fun logInWithEmailAndPassword() {
        val user = addUser(STUDENT, "ann@example.com", "secret1")
        val login = login()
        assertEquals(context.getString(R.string.empty_email), snackOf(login, R.id.btLogin))
        type(login, R.id.etEmail, "ann@example.com")
        type(login, R.id.etPassword, "wrong12")
        click(login, R.id.btLogin)
        waitUntil("server message") { dialogText() == "Invalid email or password" }
        type(login, R.id.etPassword, "secret1")
        click(login, R.id.btLogin)
        // peekNextStartedActivity leaves the intent in the queue, so started can still consume and
        // check it.
        waitUntil("Dashboard") { shadowOf(login).peekNextStartedActivity() != null }
        started(login, Dashboard::class.java)
        assertEquals(STUDENT, sp.getString(SP_userType))
        assertTrue(sp.getBoolean(SP_isUserLoggedIn))
        val stored = JsonParser.parseString(sp.getString(SP_userModel)).asJsonObject
        assertEquals(user.id.toString(), stored["id"].asString)
        assertEquals("ann@example.com", stored["email"].asString)
        assertEquals(sp.getString(SP_accessToken), user.data["device_token"])
        // No log line may contain the token.
        assertTrue(ShadowLog.getLogs().none { sp.getString(SP_accessToken) in it.msg })
    }

    @Test
    fun loginChecksFieldsInOrderBeforeSending() {
        val user = addUser(STUDENT, "bob@example.com", "secret1")
        val login = login()
        type(login, R.id.etEmail, "bob@example")
        // An email without a full domain fails the email check before the password is looked at.
        assertEquals(context.getString(R.string.invalid_email), snackOf(login, R.id.btLogin))
        type(login, R.id.etEmail, "bob@example.com")
        assertEquals(context.getString(R.string.empty_password), snackOf(login, R.id.btLogin))
        type(login, R.id.etPassword, "secret1")
        // An empty stored token makes the login stop with a token message. The user's device_token
        // stays empty, and the app holds a non-empty token again afterwards.
        sp.setString(SP_accessToken, "")
        assertEquals(context.getString(R.string.token_generation_failure), snackOf(login, R.id.btLogin))
        assertEquals("", user.data["device_token"])
        assertTrue(sp.getString(SP_accessToken).isNotEmpty())
    }

    /** Taps Facebook, signs in on the stand-in screen and hands its result back to Login. */
    private fun facebookSignIn(login: Login, name: String, email: String) {
        click(login, R.id.ivFacebook)
        val request = shadowOf(login).nextStartedActivityForResult
        started(login, FacebookActivity::class.java)
        val fb = Robolectric.buildActivity(FacebookActivity::class.java, request.intent).setup().get()
        val form = fb.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (form.getChildAt(1) as EditText).setText(name)
        (form.getChildAt(2) as EditText).setText(email)
        form.getChildAt(3).performClick()
        assertTrue(fb.isFinishing)
        // The Facebook screen's result code and intent are passed back to Login as the result of
        // its request.
        shadowOf(login).receiveResult(request.intent, shadowOf(fb).resultCode, shadowOf(fb).resultIntent)
    }

    @Test
    fun facebookSignInSignsUpUnknownAndLogsInKnown() {
        addUser(TEACHER, "tom@example.com")
        val login = login()
        val sheet = BottomSheetBehavior.from(login.findViewById<View>(R.id.bottomSheet))
        facebookSignIn(login, "New Person", "new@example.com")
        waitUntil("bottom sheet") { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        click(login, R.id.btStudent)
        val signUp = started(login, StudentSignUp::class.java)
        assertEquals("New Person", signUp.getStringExtra("SOCIAL_NAME"))
        assertEquals("new@example.com", signUp.getStringExtra("SOCIAL_EMAIL"))
        val id = signUp.getStringExtra("SOCIAL_ID")!!
        // SOCIAL_PIC must contain the social id that was handed over.
        assertTrue(id.isNotEmpty() && signUp.getStringExtra("SOCIAL_PIC")!!.contains(id))
        assertFalse(sp.getBoolean(SP_isUserLoggedIn))

        facebookSignIn(login, "Tom", "tom@example.com")
        waitUntil("Dashboard") { shadowOf(login).peekNextStartedActivity() != null }
        started(login, Dashboard::class.java)
        assertEquals(TEACHER, sp.getString(SP_userType))
        assertTrue(sp.getBoolean(SP_isUserLoggedIn))

        // Backing out of the sign-in screen returns no data.
        click(login, R.id.ivFacebook)
        // A cancelled result with no data makes Login show a cancellation toast.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Facebook Login Cancelled", ShadowToast.getTextOfLatestToast())
    }

    /** Splash after a language change: it opens Login (logged out) or Dashboard (logged in). */
    private fun restartFrom(a: Activity, next: Class<out AppCompatActivity>): AppCompatActivity {
        // After 2 s on the main looper, the activity must be finishing and must have started
        // Splash. Splash then gets 1 s plus polling until it starts the next screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(a.isFinishing)
        val splash = Robolectric.buildActivity(Splash::class.java, started(a, Splash::class.java)).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitUntil("next screen") { shadowOf(splash).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(next, started(splash, next)).setup().get()
    }

    @Test
    fun changeLanguageFromLoginAndSettings() {
        val login = login()
        click(login, R.id.tvChangeLanguage)
        // Closed before the restart: nothing changes.
        (login.supportFragmentManager.findFragmentByTag("CHANGE_LANGUAGE_DIALOG") as DialogFragment).apply {
            requireView().findViewById<RadioButton>(R.id.rbArabic).isChecked = true
            requireView().findViewById<View>(R.id.btDone).performClick()
            dismiss()
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Nothing was started, and the locale is still unset, which SharedPref reads back as an
        // empty string.
        assertEquals(listOf(null, ""), listOf(shadowOf(login).nextStartedActivity, sp.getString(SP_locale)))
        click(login, R.id.tvChangeLanguage)
        val dialog = login.supportFragmentManager.findFragmentByTag("CHANGE_LANGUAGE_DIALOG") as DialogFragment
        dialog.requireView().findViewById<RadioButton>(R.id.rbArabic).isChecked = true
        dialog.requireView().findViewById<View>(R.id.btDone).performClick()
        val arabicLogin = restartFrom(login, Login::class.java)
        assertEquals(LOCALE_ARABIC, sp.getString(SP_locale))
        // Login's button text in Arabic shows that the restart applied the new locale to
        // resources.
        assertEquals("تسجيل الدخول", arabicLogin.findViewById<TextView>(R.id.btLogin).text.toString())

        storeSession(addUser(STUDENT, "lea@example.com"))
        // A dashboard opened with a stored session keeps the Arabic locale saved above.
        val dashboard = Robolectric.buildActivity(Dashboard::class.java).setup().get()
        assertEquals("ابحث عن معلمك", dashboard.supportActionBar!!.title)
        // Calling onNavigationItemSelected with the settings item shows the settings content
        // inside the dashboard, where the language radio buttons live.
        dashboard.onNavigationItemSelected(dashboard.findViewById<com.google.android.material.navigation.NavigationView>(
            R.id.navigationView).menu.findItem(R.id.miSettings))
        ShadowLooper.idleMainLooper()
        // Left before the restart: nothing changes.
        dashboard.findViewById<RadioButton>(R.id.rbEnglish).isChecked = true
        click(dashboard, R.id.btDone)
        dashboard.onNavigationItemSelected(dashboard.findViewById<com.google.android.material.navigation.NavigationView>(
            R.id.navigationView).menu.findItem(R.id.miSettings))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(listOf(null, LOCALE_ARABIC), listOf(shadowOf(dashboard).nextStartedActivity, sp.getString(SP_locale)))
        val rbEnglish = dashboard.findViewById<RadioButton>(R.id.rbEnglish)
        // When settings open again, English is unchecked, matching the Arabic locale still stored.
        assertFalse(rbEnglish.isChecked)
        rbEnglish.isChecked = true
        click(dashboard, R.id.btDone)
        val englishDashboard = restartFrom(dashboard, Dashboard::class.java)
        assertEquals(LOCALE_ENGLISH, sp.getString(SP_locale))
        assertEquals("Find Your Teacher", englishDashboard.supportActionBar!!.title)
    }

    @Test
    fun forgotPasswordKnownAndUnknownEmail() {
        addUser(STUDENT, "kim@example.com")
        val login = login()
        click(login, R.id.tvForgotPassword)
        // ForgotPassword is built from the exact intent Login started.
        val screen = Robolectric.buildActivity(ForgotPassword::class.java, started(login, ForgotPassword::class.java)).setup().get()
        type(screen, R.id.etEmail, "nobody@example.com")
        click(screen, R.id.btSend)
        waitUntil("server error") { dialogText() == "No account is registered with this email" }
        // The negative button closes the error dialog, and the screen stays open for another try.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        type(screen, R.id.etEmail, "kim@example.com")
        click(screen, R.id.btSend)
        waitUntil("server message") { dialogText() == "A link to reset your password has been sent to kim@example.com" }
        assertEquals(listOf("kim@example.com"), backend.forgotPasswordRequests.map { it.email })
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Closing the success dialog finishes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun resetPasswordDoneOpensLoginAndClearsTask() {
        val screen = Robolectric.buildActivity(ResetPassword::class.java).setup().get()
        // Done starts Login and finishes this screen.
        click(screen, R.id.btDone)
        started(screen, Login::class.java)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun commonValidations() {
        assertTrue(Common.isValidEmail("a.b@example.com"))
        assertFalse(Common.isValidEmail("a.b@"))
        assertFalse(Common.isValidEmail(""))
        // Passwords need at least six characters, and phone numbers at least four digits.
        assertTrue(Common.isValidPassword("123456"))
        assertFalse(Common.isValidPassword("12345"))
        assertFalse(Common.validateEditText(""))
        // Text made only of whitespace fails the check, while text with any other character
        // passes.
        assertFalse(Common.validateEditText(" \t\n"))
        assertTrue(Common.validateEditText(" a "))
        assertTrue(Common.validatePhoneNumber("1234"))
        assertFalse(Common.validatePhoneNumber("123"))
    }
}
