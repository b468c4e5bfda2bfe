/*
 * Covers the student's path to a teacher: filtering, paging and resetting the teacher search on
 * Dashboard, reading a teacher's details, and sending a hire with a PDF attached. It also covers
 * how screens behave once the stub backend stops. The search test adds 25 matching teachers, so
 * the list needs two pages of 20, then adds more after paging ends to show they are not fetched.
 * The hire test walks the dialog from an empty requirement to a stored hire whose attachment URL
 * serves the file. The last test stops the backend, opens each screen in turn, and expects the
 * same error alert each time, dismissing it before the next screen.
 */
package app.education.researchpioneers

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.education.researchpioneers.ui.activities.authenticationModule.Splash
import app.education.researchpioneers.ui.activities.authenticationModule.StudentSignUp
import app.education.researchpioneers.ui.activities.authenticationModule.TeacherSignUp1
import app.education.researchpioneers.ui.activities.common.ViewAndEditProfile
import app.education.researchpioneers.ui.activities.studentModule.SeeStudentDetails
import app.education.researchpioneers.ui.activities.teacherModule.SeeTeacherDetails
import app.education.researchpioneers.ui.dialogs.HireTeacherDialog
import app.education.researchpioneers.ui.fragments.student.FindYourTeacherFragment
import com.vincent.filepicker.activity.NormalFilePickActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.LocalDate
import java.time.Period

class SearchHireJobsTest : DashboardTest() {
    @Test
    fun findTeacherFilterPagesRefreshResetAndOpen() {
        val s = addUser(STUDENT, "stu@example.com")
        // saudi is added first, so the unfiltered list starts with it.
        val other = addUser(TEACHER, "saudi@example.com", extra = mapOf("country" to "2", "subjects" to "Physics"))
        addUser(TEACHER, "chem@example.com", extra = mapOf("subjects" to "Chemistry"))
        (1..25).forEach { addUser(TEACHER, "t$it@example.com", extra = mapOf("subjects" to "Mathematics,Physics")) }
        val a = dashboardOf(s)
        val spCountry = a.findViewById<Spinner>(R.id.spCountry)
        val spSubject = a.findViewById<Spinner>(R.id.spSubject)
        val rv = a.findViewById<RecyclerView>(R.id.rvTeachers)
        fun names() = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tvName)?.text.toString() }
        // Once loaded, each filter list has 7 entries, with the placeholder at position 0.
        waitUntil("filter lists") { spCountry.adapter?.count == 7 && spSubject.adapter?.count == 7 }
        assertEquals(listOf("India", "Physics"), listOf(spCountry.adapter.getItem(1), spSubject.adapter.getItem(2)))

        // The first tap opens the filters and shows Reset; the second tap runs the search.
        click(a, R.id.fabSearch)
        assertTrue(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.miReset).isVisible)
        spCountry.setSelection(1)
        spSubject.setSelection(2)
        click(a, R.id.fabSearch)
        waitUntil("first page") { rv.adapter!!.itemCount == 20 }
        assertEquals("t1", names()[0])
        scrollToEnd(rv)
        // The second page brings the remaining 5 (20 + 5 = 25). A page shorter than 20 ends
        // paging, so the three teachers added next are not fetched.
        waitUntil("second page") { rv.adapter!!.itemCount == 25 }
        (26..28).forEach { addUser(TEACHER, "t$it@example.com", extra = mapOf("subjects" to "Physics")) }
        scrollToEnd(rv)
        settle()
        assertEquals(25, rv.adapter!!.itemCount)

        (a.supportFragmentManager.findFragmentById(R.id.flContainer) as FindYourTeacherFragment).onRefresh()
        waitUntil("refreshed") { rv.adapter!!.itemCount == 20 }

        click(a, R.id.fabSearch)
        // Reset puts both filters back on the placeholder and reloads the full list.
        shadowOf(a).clickMenuItem(R.id.miReset)
        waitUntil("unfiltered") { names().firstOrNull() == "saudi" }
        assertEquals(listOf(0, 0), listOf(spCountry.selectedItemPosition, spSubject.selectedItemPosition))
        tapRow(rv, 0)
        val next = nextStarted(a)
        assertEquals(SeeTeacherDetails::class.java.name, next.component!!.className)
        // The row passes the teacher id as a string extra.
        assertEquals(other.id.toString(), next.getStringExtra("TEACHER_ID"))

        click(a, R.id.fabSearch)
        // Country position 4 matches none of the added teachers.
        spCountry.setSelection(4)
        click(a, R.id.fabSearch)
        // With no match, the search text shows, the list hides and a toast says so.
        waitUntil("no match") { a.findViewById<View>(R.id.clSearchText).visibility == View.VISIBLE }
        assertEquals(View.GONE, rv.visibility)
        assertEquals("No teacher found", ShadowToast.getTextOfLatestToast())
        // Back on the placeholder, the country is no longer a filter.
        click(a, R.id.fabSearch)
        spCountry.setSelection(0)
        click(a, R.id.fabSearch)
        waitUntil("unfiltered again") { rv.visibility == View.VISIBLE && names().firstOrNull() == "saudi" }
    }

    @Test
    fun teacherDetailsAndHireWithPdf() {
        val s = addUser(STUDENT, "stu@example.com")
        // Born 30 years ago less two days, the teacher's birthday is still two days ahead, so the
        // age shown is 29.
        val dob = LocalDate.now().minusYears(30).plusDays(2)
        val t = addUser(TEACHER, "tina@example.com", extra = mapOf("dob" to "$dob", "country" to "2", "hourly_rate" to "50",
            "assignment_rate" to "120", "subjects" to "Physics", "description" to "Patient", "sex" to "female"))
        storeSession(s)
        val i = Intent(context, SeeTeacherDetails::class.java).putExtra("TEACHER_ID", t.id.toString())
        val a = Robolectric.buildActivity(SeeTeacherDetails::class.java, i).setup().get()
        waitUntil("details") { a.findViewById<View>(R.id.svMain).visibility == View.VISIBLE }
        fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
        // Country 2 shows rates with the SAR prefix.
        assertEquals(listOf("tina", "Saudi Arabia", "SAR 50", "SAR 120", "${Period.between(dob, LocalDate.now()).years}", "Physics", "Patient"),
            listOf(R.id.tvName, R.id.spCountryOfResidence, R.id.tvPrice, R.id.tvAssignmentRateValue, R.id.tvAgeValue, R.id.tvSubjectsValue, R.id.tvBioValue).map { text(it) })

        click(a, R.id.btHire)
        val d = a.supportFragmentManager.findFragmentByTag("HIRE_TEACHER_DIALOG") as HireTeacherDialog
        val v = d.requireView()
        // fabNext with an empty requirement shows a snackbar, keeps the dialog open and sends
        // nothing.
        v.findViewById<View>(R.id.fabNext).performClick()
        waitUntil { true }
        assertEquals(context.getString(R.string.empty_job_string), snackText(d.dialog!!.window!!.decorView))
        assertTrue(d.isAdded && backend.hires.isEmpty())

        // The file is written to external storage so the picker has one entry to list.
        val pdf = File(Environment.getExternalStorageDirectory(), "task.pdf").apply { writeText("%PDF-1.4 task") }
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        v.findViewById<View>(R.id.ivAddAttachment).performClick()
        // This chooser entry starts the file picker, whose result the dialog reads.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_take_photo).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(NormalFilePickActivity::class.java, pick).setup().get()
        // The picker's list is the second child of its root layout.
        val list = (picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as ListView
        // Picking the first row finishes the picker; its result is then handed back to the
        // activity by hand.
        list.performItemClick(null, 0, 0)
        assertTrue(picker.isFinishing)
        shadowOf(a).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("task.pdf", v.findViewById<TextView>(R.id.etAttachment).text.toString())

        v.findViewById<EditText>(R.id.etRequirement).setText("Thesis proofreading")
        v.findViewById<View>(R.id.fabNext).performClick()
        // The success alert names the teacher.
        waitUntil("hire reply") { dialogText() == "Your request has been sent to tina" }
        val h = backend.hires.single()
        // A new hire starts with status 0.
        assertEquals(listOf(s.id, t.id, "Thesis proofreading", "0"), listOf(h.studentId, h.teacherId, h.subject, h.status))
        // The attachment URL serves the uploaded PDF's text.
        assertEquals("%PDF-1.4 task", URL(h.attachment).readText())
    }

    @Test
    fun serverDownScreensSayItAndKeepWorking() {
        val s = addUser(STUDENT, "stu@example.com")
        val t = addUser(TEACHER, "tina@example.com")
        storeSession(s)
        val details = Robolectric.buildActivity(SeeTeacherDetails::class.java,
            Intent(context, SeeTeacherDetails::class.java).putExtra("TEACHER_ID", t.id.toString())).setup().get()
        waitUntil("details") { details.findViewById<View>(R.id.svMain).visibility == View.VISIBLE }
        click(details, R.id.btHire)
        val hire = (details.supportFragmentManager.findFragmentByTag("HIRE_TEACHER_DIALOG") as HireTeacherDialog).requireView()
        hire.findViewById<EditText>(R.id.etRequirement).setText("Essay")
        // The hire dialog is opened before the stop, so only the send fails.
        backend.stop()
        fun failed(what: String) {
            // Each failure must show the generic error alert. Dismissing it means the next check
            // needs a freshly shown one.
            waitUntil(what) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true &&
                dialogText() == context.getString(R.string.something_went_wrong) }
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
        }
        hire.findViewById<View>(R.id.fabNext).performClick()
        failed("hire")
        for (screen in listOf(Splash::class.java, StudentSignUp::class.java, TeacherSignUp1::class.java,
                SeeTeacherDetails::class.java, SeeStudentDetails::class.java)) {
            // One intent carries both TEACHER_ID and STUDENT_ID, so it fits either details screen.
            Robolectric.buildActivity(screen, Intent(context, screen).putExtra("TEACHER_ID", "1").putExtra("STUDENT_ID", "1")).setup()
            failed(screen.simpleName)
        }

        // With no country or subject list, a refresh searches unfiltered.
        val a = dashboardOf(s)
        val refresh = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (a.supportFragmentManager.findFragmentById(R.id.flContainer) as FindYourTeacherFragment).onRefresh()
        // The test passes once the refresh indicator turns off.
        waitUntil("refresh ends") { !refresh.isRefreshing }

        // With no country list, Save in edit mode reports the first empty field.
        storeSession(t)
        // With the backend down, the profile fields stay empty.
        val p = Robolectric.buildActivity(ViewAndEditProfile::class.java).setup().get()
        shadowOf(p).clickMenuItem(R.id.miEdit)
        click(p, R.id.btSave)
        assertEquals(context.getString(R.string.empty_dob), snackText(p.window.decorView))
    }
}
