/*
 * Drives Dashboard as a student and as a teacher against the stub backend. It covers the drawer's
 * fragments and titles, logout followed by a second login, the request tabs with their paging, and
 * the path from a request row to the chat and on to the student's details. DashboardTest holds the
 * steps shared with the other suites: storing a session before Dashboard is built, picking drawer
 * items through the menu, scrolling and tapping list rows, and settling. Users and hires are put
 * into the backend before Dashboard is built, and some are added later to test paging.
 */
package app.education.researchpioneers

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.education.researchpioneers.ui.activities.authenticationModule.Login
import app.education.researchpioneers.ui.activities.common.Dashboard
import app.education.researchpioneers.ui.activities.common.MainChatScreen
import app.education.researchpioneers.ui.activities.common.ViewAndEditProfile
import app.education.researchpioneers.ui.activities.studentModule.SeeStudentDetails
import app.education.researchpioneers.ui.fragments.common.ChangePasswordFragment
import app.education.researchpioneers.ui.fragments.common.HelpContactUsFragment
import app.education.researchpioneers.ui.fragments.common.RequestsFragment
import app.education.researchpioneers.ui.fragments.common.Settings
import app.education.researchpioneers.ui.fragments.student.FindYourTeacherFragment
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.Hire
import stubs.backend.User

/** Opens Dashboard and its fragments as the app does; AccountJobsTest and SearchHireJobsTest share it. */
abstract class DashboardTest : AppTest() {
    /** Stores the user's session and opens Dashboard, as Login does. */
    fun dashboardOf(u: User): Dashboard {
        storeSession(u)
        return Robolectric.buildActivity(Dashboard::class.java).setup().get()
    }

    /** Picks a drawer item the way a tap on it does. */
    fun drawerTap(a: Dashboard, id: Int) {
        a.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)
        waitUntil { true }
    }

    /** Scrolls a list to its last row and lets the scroll listener run. */
    fun scrollToEnd(rv: RecyclerView) {
        // In the list tests, reaching the last row is what asks for the next page.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        waitUntil { true }
    }

    /** Gives a request that must not come the time to come, then idles. */
    fun settle() = repeat(10) { Thread.sleep(50); waitUntil { true } }

    fun tapRow(rv: RecyclerView, pos: Int) {
        // Rows are laid out only after the adapter fills, so the holder can be null until then.
        waitUntil("row $pos") { rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }
}

class DashboardJobsTest : DashboardTest() {
    /**
     * Each hire gets an empty attachment and has its status set after construction. The status
     * string decides which request tab lists it.
     */
    private fun hire(id: Int, s: User, t: User, status: String, subject: String) =
        backend.hires.add(Hire(id, s.id, t.id, subject, "", "2020-03-01 10:00:00").also { it.status = status })

    @Test
    fun studentDrawerHeaderAndLogout() {
        // The device_token starts non-empty, so the test can see logout clear it.
        val s = addUser(STUDENT, "stu@example.com", extra = mapOf("device_token" to "tok"))
        val a = dashboardOf(s)
        val items = listOf(
            Triple(R.id.miFindYourTeacher, FindYourTeacherFragment::class.java, R.string.find_your_teacher),
            Triple(R.id.miRequests, RequestsFragment::class.java, R.string.requests),
            Triple(R.id.miChangePassword, ChangePasswordFragment::class.java, R.string.change_password),
            Triple(R.id.miHelpContactUs, HelpContactUsFragment::class.java, R.string.help_contact_us),
            Triple(R.id.miSettings, Settings::class.java, R.string.settings))
        for ((id, fragment, title) in items) {
            // Find your teacher is already the student's first fragment, so only the other items
            // need a tap.
            if (id != R.id.miFindYourTeacher) drawerTap(a, id)
            assertEquals(fragment, a.supportFragmentManager.findFragmentById(R.id.flContainer)!!.javaClass)
            assertEquals(context.getString(title), a.supportActionBar!!.title)
        }
        // Tapping the drawer header opens the profile screen.
        a.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0).performClick()
        assertEquals(ViewAndEditProfile::class.java.name, nextStarted(a).component!!.className)

        // The Arabic locale is set just before logout to show that logout keeps it.
        sp.setString(SP_locale, LOCALE_ARABIC)
        drawerTap(a, R.id.miLogout)
        waitUntil("logout") { a.isFinishing }
        val next = nextStarted(a)
        assertEquals(Login::class.java.name, next.component!!.className)
        // Logout empties the backend's device_token and the stored user model and type, and clears
        // the logged-in flag. It keeps the locale and the access token.
        assertEquals("", s.data["device_token"])
        assertFalse(sp.getBoolean(SP_isUserLoggedIn))
        assertEquals(listOf("", ""), listOf(sp.getString(SP_userModel), sp.getString(SP_userType)))
        assertEquals(listOf(LOCALE_ARABIC, "test-token"), listOf(sp.getString(SP_locale), sp.getString(SP_accessToken)))

        // The kept token lets the first press log in again.
        val login = Robolectric.buildActivity(Login::class.java, next).setup().get()
        login.findViewById<EditText>(R.id.etEmail).setText("stu@example.com")
        login.findViewById<EditText>(R.id.etPassword).setText("secret1")
        click(login, R.id.btLogin)
        waitUntil("Dashboard again") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(Dashboard::class.java.name, nextStarted(login).component!!.className)
        // Logging in again sends the kept access token, and the backend stores it as the
        // device_token once more.
        assertEquals("test-token", s.data["device_token"])
    }

    @Test
    fun studentRequestTabsPagesAndRowOpensChat() {
        val s = addUser(STUDENT, "stu@example.com")
        val t = addUser(TEACHER, "tea@example.com", extra = mapOf("profile_image" to "http://127.0.0.1/p.png"))
        hire(1, s, t, "1", "accepted one")
        hire(2, s, t, "2", "rejected one")
        (3..14).forEach { hire(it, s, t, "0", "pending $it") }
        val a = dashboardOf(s)
        drawerTap(a, R.id.miRequests)
        val rv = a.findViewById<RecyclerView>(R.id.rvRequests)
        val tabs = a.findViewById<TabLayout>(R.id.tabs)
        val noData = a.findViewById<View>(R.id.tvNoData)
        // A row that is not laid out yields the text "null" through the safe calls and toString.
        fun subjects() = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tvMessage)?.text.toString() }
        // Tab 0 opens first and lists only the hire with status 1.
        waitUntil("accepted") { rv.adapter!!.itemCount == 1 }
        assertEquals(listOf("accepted one"), subjects())

        tabs.getTabAt(1)!!.select()
        waitUntil("pending page 1") { rv.adapter!!.itemCount == 10 }
        scrollToEnd(rv)
        // The second page brings the last 2 of the 12 pending hires.
        waitUntil("pending page 2") { rv.adapter!!.itemCount == 12 }
        (15..17).forEach { hire(it, s, t, "0", "pending $it") }
        scrollToEnd(rv)
        settle()
        assertEquals(12, rv.adapter!!.itemCount)

        tabs.getTabAt(3)!!.select()
        waitUntil("rejected") { rv.adapter!!.itemCount == 1 }
        assertEquals("rejected one", subjects()[0])
        tabs.getTabAt(2)!!.select()
        // No hire has the completed tab's status, so the empty text shows and the list hides.
        waitUntil("completed empty") { noData.visibility == View.VISIBLE }
        assertEquals(View.GONE, rv.visibility)

        tabs.getTabAt(0)!!.select()
        waitUntil("accepted again") { rv.visibility == View.VISIBLE }
        tapRow(rv, 0)
        val chat = nextStarted(a)
        assertEquals(MainChatScreen::class.java.name, chat.component!!.className)
        // The chat receives the hire id and the teacher's id, name and picture, all as string
        // extras.
        assertEquals(listOf("1", t.id.toString(), t.name, "http://127.0.0.1/p.png"),
            listOf("HIRE_ID", "TEACHER_ID", "NAME", "USER_PIC").map { chat.getStringExtra(it) })

        // Leaving with two tabs' requests still on their way drops both.
        tabs.getTabAt(1)!!.select()
        tabs.getTabAt(3)!!.select()
        // Unlike drawerTap, this does not idle afterwards, so both tab requests are still pending
        // when Settings replaces the requests fragment.
        a.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.miSettings, 0)
        a.supportFragmentManager.executePendingTransactions()
        // settle gives the dropped replies time to arrive; the container must still hold Settings
        // afterwards.
        settle()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.flContainer) is Settings)
    }

    @Test
    fun teacherRequestsChatHeaderOpensStudentDetails() {
        // Country 2 is expected to read as Saudi Arabia on the details screen.
        val s = addUser(STUDENT, "sara@example.com", extra = mapOf("sex" to "female", "country" to "2", "dob" to "2000-01-15",
            "nationality" to "Saudi", "major" to "Biology", "institution" to "KSU"))
        val t = addUser(TEACHER, "tea@example.com")
        hire(1, s, t, "1", "Essay")
        val a = dashboardOf(t)
        val nav = a.findViewById<NavigationView>(R.id.navigationView)
        // A teacher's drawer hides the teacher search, and Requests opens first with its title.
        assertFalse(nav.menu.findItem(R.id.miFindYourTeacher).isVisible)
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.flContainer) is RequestsFragment)
        assertEquals(context.getString(R.string.requests), a.supportActionBar!!.title)
        val rv = a.findViewById<RecyclerView>(R.id.rvRequests)
        waitUntil("teacher's requests") { rv.adapter!!.itemCount == 1 }
        tapRow(rv, 0)
        val i = nextStarted(a)
        // For a teacher user too, the row's intent carries the teacher's own id.
        assertEquals(t.id.toString(), i.getStringExtra("TEACHER_ID"))

        val chat = Robolectric.buildActivity(MainChatScreen::class.java, i).setup().get()
        // The chat header shows the other party, the student.
        assertEquals("sara", chat.findViewById<TextView>(R.id.tvUserName).text.toString())
        waitUntil("chat") { chat.findViewById<RecyclerView>(R.id.rvChat).adapter!!.itemCount == 1 }
        // Tapping the header name opens the student's details.
        chat.findViewById<View>(R.id.tvUserName).performClick()
        val d = Robolectric.buildActivity(SeeStudentDetails::class.java, nextStarted(chat)).setup().get()
        waitUntil("details") { d.findViewById<View>(R.id.svMain).visibility == View.VISIBLE }
        fun text(id: Int) = d.findViewById<TextView>(id).text.toString()
        // Whole years between the stored birth date and today, so the expected age follows the
        // clock.
        val age = java.time.Period.between(java.time.LocalDate.of(2000, 1, 15), java.time.LocalDate.now()).years
        assertEquals(listOf("sara", "Saudi Arabia", context.getString(R.string.female), "$age", "Saudi", "Biology", "KSU"),
            listOf(R.id.tvName, R.id.spCountryOfResidence, R.id.spGenderValue, R.id.tvAgeValue, R.id.etNationalityValue,
                R.id.etMajorSubjectValue, R.id.etSchoolUniversityValue).map { text(it) })
    }
}
