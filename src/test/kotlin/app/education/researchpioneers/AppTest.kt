package app.education.researchpioneers

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.utils.SharedPref
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.backend.BackendServer
import stubs.backend.User

/** Material's snackbar queue lives for the whole process: a snackbar left by an earlier test would hold the next back. */
fun clearSnackbars() = Class.forName("com.google.android.material.snackbar.SnackbarManager")
    .getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)

/** Starts the backend stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest : Constants {
    lateinit var backend: BackendServer
    val context: Context get() = RuntimeEnvironment.getApplication()
    val sp: SharedPref get() = SharedPref(context)

    @Before
    fun startBackend() {
        // As on a device: Retrofit posts replies to the main thread only on "Dalvik", and ANDROID_ID is set.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        retrofit2.Retrofit.Builder()
        System.setProperty("java.vm.name", vm)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789")
        clearSnackbars()
        backend = BackendServer()
        backend.start()
        System.setProperty("researchpioneers.baseUrl", backend.baseUrl)
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** The newest snackbar's text under a view. */
    fun snackText(v: View): String? = if (v.id == com.google.android.material.R.id.snackbar_text) (v as TextView).text.toString()
    else (v as? ViewGroup)?.let { g -> (g.childCount - 1 downTo 0).firstNotNullOfOrNull { snackText(g.getChildAt(it)) } }

    fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity

    fun dialogText(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let {
        shadowOf(it).message?.toString()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A user made through the stand-in's own signup, as the app would. */
    fun addUser(type: String, email: String, password: String = "secret1", extra: Map<String, String> = mapOf()): User {
        val u = User(9000 + backend.users.size)
        u.data.putAll(mapOf("user_type" to type, "email" to email, "username" to email.substringBefore('@'),
            "name" to email.substringBefore('@'), "password" to password, "country" to "1", "dob" to "1990-05-20",
            "sex" to "male", "phone" to "5550100") + extra)
        backend.users.add(u)
        return u
    }

    /** Stores a session as Login does after a good login. */
    fun storeSession(u: User) {
        sp.setString(SP_userType, u.userType)
        sp.setString(SP_userModel, Gson().toJson(u.data + ("id" to u.id.toString())))
        sp.setBoolean(SP_isUserLoggedIn, true)
        sp.setString(SP_accessToken, "test-token")
    }
}
