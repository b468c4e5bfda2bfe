/*
 * Drives the student and teacher sign-up screens with Robolectric against the test backend, acting
 * as a user would. The top-level helpers read and fill text views, set a date through the app's
 * own date picker, write a tiny PDF and build a file-picker result. Each screen is built from the
 * intent the previous screen started, so every step depends on the one before it. Two tests run a
 * full sign-up and then check the records the backend stored. The third presses each submit button
 * with fields left blank one at a time, and asserts the order of the validation messages.
 */
package app.education.researchpioneers

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.education.researchpioneers.models.CountryModel
import app.education.researchpioneers.ui.activities.authenticationModule.Login
import app.education.researchpioneers.ui.activities.authenticationModule.SelectTeachingSubjects
import app.education.researchpioneers.ui.activities.authenticationModule.StudentSignUp
import app.education.researchpioneers.ui.activities.authenticationModule.TeacherSignUp1
import app.education.researchpioneers.ui.activities.authenticationModule.TeacherSignUp2
import app.education.researchpioneers.ui.activities.common.Dashboard
import app.education.researchpioneers.ui.activities.common.ViewAndEditProfile
import app.education.researchpioneers.utils.Common
import com.google.gson.Gson
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * Looks the view up as a TextView, so it also reads EditText and auto-complete fields, and returns
 * their current text as a String.
 */
fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

/**
 * Sets each (view id, text) pair in the order given, replacing any text already there, including a
 * prefix the screen put in.
 */
fun fill(a: Activity, vararg fields: Pair<Int, String>) = fields.forEach { (id, v) -> a.findViewById<TextView>(id).text = v }

/** Opens the app's date picker from the given view and sets the date as a user would. */
fun pickDate(a: Activity, id: Int, year: Int, month: Int, day: Int) {
    // The click must open a DatePickerDialog, because the cast on the next line takes whatever
    // dialog was shown most recently.
    a.findViewById<View>(id).performClick()
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    // The month is zero-based, as in DatePickerDialog: month 2 becomes March, so (2001, 2, 4) ends
    // up as "2001-03-04" in the field.
    dialog.updateDate(year, month, day)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Runs the main-looper work that the OK click posted, so the caller reads the field after the
    // date has been written to it.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The text of the newest snackbar on the screen. */

/** A small one-page PDF whose bytes carry the name. */
fun writePdf(name: String): File {
    // Holds the three objects a one-page PDF needs: catalog, page tree and one page. Object
    // numbers are their list positions plus one.
    val objs = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>")
    val sb = StringBuilder("%PDF-1.4\n% $name\n")
    // Records each object's start offset before appending it. With an ASCII name, sb.length equals
    // the byte offset that the xref table needs.
    val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj $o endobj\n") } }
    val xref = sb.length
    // "0 4" means four entries: the required free entry 0 plus the three objects.
    sb.append("xref\n0 4\n0000000000 65535 f \n")
    // Each offset is zero-padded to ten digits, so an object starting at byte 42 gets the entry
    // "0000000042 00000 n ".
    offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
    sb.append("trailer << /Size 4 /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    // The file is written to the application cache as "<name>.pdf"; calling again with the same
    // name overwrites it.
    return File(RuntimeEnvironment.getApplication().cacheDir, "$name.pdf").apply { writeText(sb.toString()) }
}

/** Empties the process-wide snackbar queue, which a snackbar of an earlier screen or test may still hold. */
/** TeacherSignUp2 as step 1 starts it, with United Kingdom ("gb") as the country. */
fun teacherStep2(): TeacherSignUp2 {
    // Gson reads the string leniently, so the unquoted keys and single quotes parse. The country's
    // sortname "gb" is what step 2 shows as the "GB " rate prefix.
    val gb = Gson().fromJson("{id: 5, name: 'United Kingdom', sortname: 'gb'}", CountryModel::class.java)
    val i = Intent(RuntimeEnvironment.getApplication(), TeacherSignUp2::class.java).putExtra("COUNTRY", gb)
    // Every other extra that step 1 would pass is filled with "x". The test only needs them
    // present, not meaningful.
    listOf("NAME", "EMAIL", "PHONE", "USERNAME", "PASSWORD", "DOB", "GENDER", "NATIONALITY", "SOCIAL_ID", "SOCIAL_PIC")
        .forEach { i.putExtra(it, "x") }
    // setup() takes the activity through create, start and resume, so its views and listeners are
    // ready when this returns.
    return Robolectric.buildActivity(TeacherSignUp2::class.java, i).setup().get()
}

/**
 * The picker result carries a one-element list under "ResultPickFILE", built from the file's path
 * and its name without ".pdf".
 */
fun pickedFile(f: File): Intent =
    Intent().putParcelableArrayListExtra("ResultPickFILE", arrayListOf(NormalFile(f.path, f.nameWithoutExtension)))

class SignUpJobsTest : AppTest() {

    @Test
    fun studentSignsUpAndIsLoggedIn() {
        // Registers the email in advance, so the first submit below must be refused as a
        // duplicate.
        addUser(STUDENT, "taken@example.com")
        // The stored push token is later expected as the user's device_token, which shows that
        // sign-up sends it.
        sp.setString(SP_accessToken, "push-token")
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        click(login, R.id.btStudent)
        // nextStarted gives the intent that Login started, so the sign-up screen receives exactly
        // what the app passed.
        val a = Robolectric.buildActivity(StudentSignUp::class.java, nextStarted(login)).setup().get()
        val country = a.findViewById<Spinner>(R.id.spCountryOfResidence)
        // The country list loads asynchronously. Waiting until it holds every backend country
        // makes the selection below pick a loaded entry.
        waitUntil("countries") { country.count == backend.countries.size }
        fill(a, R.id.etName to "Ann Lee", R.id.etEmail to "taken@example.com", R.id.etPhone to "5550123",
            R.id.etUserName to "annlee", R.id.etPassword to "secret1", R.id.etConfirmPassword to "secret1",
            R.id.etNationality to "Indian", R.id.etSchoolUniversity to "City School", R.id.autoCompleteMajor to "Physics")
        // Position 1 of the gender spinner is expected to arrive at the backend as "female".
        a.findViewById<Spinner>(R.id.spGender).setSelection(1)
        // Position 2 of the country spinner is expected to arrive as country id "3".
        country.setSelection(2)
        pickDate(a, R.id.etDob, 2001, 2, 4)
        assertEquals("2001-03-04", text(a, R.id.etDob))

        click(a, R.id.fabNext)
        // The duplicate-email refusal comes back from the backend and appears in a dialog, not a
        // snackbar.
        waitUntil("taken email refused") { dialogText() == "This email is already registered" }
        fill(a, R.id.etEmail to "ann@example.com")
        click(a, R.id.fabNext)
        // Sign-up finishes once the logged-in flag is set. Only then is the Dashboard intent
        // expected.
        waitUntil("sign-up") { sp.getBoolean(SP_isUserLoggedIn) }
        assertEquals(Dashboard::class.java.name, nextStarted(a).component!!.className)
        // single() fails on zero or several matches, so the refused first attempt must not have
        // left a record under the new email.
        val u = backend.users.single { it.email == "ann@example.com" }
        assertEquals(listOf(STUDENT, "female", "3", "2001-03-04", "City School", "push-token"),
            listOf(u.userType, u.data["sex"], u.country, u.data["dob"], u.data["institution"], u.data["device_token"]))
        assertEquals(STUDENT, sp.getString(SP_userType))
        // The user model saved on the device must carry the id the backend assigned.
        assertEquals(u.id.toString(), Common.getUserModelFromSharedPreference(sp).id)
    }

    @Test
    fun teacherSignsUpInTwoStepsThenLogsIn() {
        sp.setString(SP_accessToken, "push-token")
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        click(login, R.id.btTeacher)
        val t1 = Robolectric.buildActivity(TeacherSignUp1::class.java, nextStarted(login)).setup().get()
        val country = t1.findViewById<Spinner>(R.id.spCountryOfResidence)
        waitUntil("countries") { country.count == backend.countries.size }
        fill(t1, R.id.etName to "Tom Brown", R.id.etEmail to "tom@example.com", R.id.etPhone to "5550199",
            R.id.etUserName to "tomb", R.id.etPassword to "secret1", R.id.etConfirmPassword to "secret1",
            R.id.etNationality to "British")
        // Position 4 is expected to become country id "5", the country whose prefix step 2 shows
        // as "GB ".
        country.setSelection(4)
        // Month 0 is January, giving "1985-01-15".
        pickDate(t1, R.id.etDob, 1985, 0, 15)
        click(t1, R.id.fabNext)

        val t2 = Robolectric.buildActivity(TeacherSignUp2::class.java, nextStarted(t1)).setup().get()
        // Step 2 starts the hourly rate field with the country prefix and a space, before anything
        // is typed.
        assertEquals("GB ", text(t2, R.id.etHourlyRate))
        click(t2, R.id.etTeachingSubjects)
        // The subject list is opened for a result. nextStartedActivityForResult removes that
        // request, so it is read only once.
        val pick = shadowOf(t2).nextStartedActivityForResult
        val sel = Robolectric.buildActivity(SelectTeachingSubjects::class.java, pick.intent).setup().get()
        val rows = sel.findViewById<RecyclerView>(R.id.rvSubjects)
        waitUntil("subjects") { rows.adapter!!.itemCount == backend.subjects.size }
        // Lets pending layout run so that rows 0 and 1 have view holders; otherwise
        // findViewHolderForAdapterPosition returns null and the !! throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Selecting the first two rows is expected to produce "Mathematics, Physics", joined with
        // a comma and a space.
        listOf(0, 1).forEach { rows.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        click(sel, R.id.fabGo)
        // The two activities were built separately, so the subject screen's result is handed back
        // to step 2 by hand.
        shadowOf(t2).receiveResult(pick.intent, shadowOf(sel).resultCode, shadowOf(sel).resultIntent)
        assertEquals("Mathematics, Physics", text(t2, R.id.etTeachingSubjects))

        fill(t2, R.id.autoCompleteMajor to "Physics", R.id.etShortDescription to "Ten years of tutoring")
        // append keeps the "GB " prefix; fill would replace it. The backend is expected to receive
        // only the number "25".
        t2.findViewById<EditText>(R.id.etHourlyRate).append("25")
        t2.findViewById<EditText>(R.id.etAssignmentRate).append("100")
        assertEquals("GB 25", text(t2, R.id.etHourlyRate))
        // Ticking this box is expected to send availability_assignment as "1".
        click(t2, R.id.cbAssignments)
        // Grants the storage permissions first, so the click on ivAddCv reaches the file picker
        // that the next lines expect.
        shadowOf(t2.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(t2, R.id.ivAddCv)
        val picker = shadowOf(t2).nextStartedActivityForResult
        assertEquals(NormalFilePickActivity::class.java.name, picker.intent.component!!.className)
        val cv = writePdf("cv")
        shadowOf(t2).receiveResult(picker.intent, Activity.RESULT_OK, pickedFile(cv))
        // The attachment field shows the file name with its extension, not the name passed to
        // NormalFile.
        assertEquals("cv.pdf", text(t2, R.id.etAttachment))

        click(t2, R.id.fabNext)
        waitUntil("sign-up") { dialogText() == "Registered successfully" }
        // The negative button of the success dialog is the one that leads back to Login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val toLogin = nextStarted(t2)
        assertEquals(Login::class.java.name, toLogin.component!!.className)
        val u = backend.users.single { it.email == "tom@example.com" }
        assertEquals(listOf(TEACHER, "5", "1985-01-15", "Mathematics, Physics", "Physics", "25", "100", "1", "Ten years of tutoring"),
            listOf(u.userType, u.country, u.data["dob"], u.data["subjects"], u.data["major"], u.data["hourly_rate"],
                u.data["assignment_rate"], u.data["availability_assignment"], u.data["description"]))
        // Downloads the CV from the URL the backend stored and compares it byte for byte with the
        // PDF that was picked.
        assertArrayEquals(cv.readBytes(), URL(u.data["cv"]).readBytes())

        // Logs in again through the Login screen that sign-up returned to, using the new account's
        // password.
        val again = Robolectric.buildActivity(Login::class.java, toLogin).setup().get()
        fill(again, R.id.etEmail to "tom@example.com", R.id.etPassword to "secret1")
        click(again, R.id.btLogin)
        waitUntil("login") { sp.getBoolean(SP_isUserLoggedIn) }
        assertEquals(TEACHER, sp.getString(SP_userType))
    }

    /** Each press of the button shows the message of the first failing check; the fix then moves on. */
    private fun checkOrder(a: Activity, button: Int, vararg steps: Pair<Int, () -> Unit>) = steps.forEach { (msg, fix) ->
        clearSnackbars()
        // Because the snackbar queue was emptied just before this press, the text read below can
        // only come from this press.
        click(a, button)
        // One second of idling lets the checks run and the snackbar appear before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // msg is a string resource id, so the expected text is resolved through the activity.
        assertEquals(a.getString(msg), snackText(a.window.decorView))
        // The fix runs only after the assertion, so the next press stops at the following check.
        fix()
    }

    @Test
    fun fieldChecksComeInTheCodesOrder() {
        val s = Robolectric.buildActivity(StudentSignUp::class.java).setup().get()
        // The student steps include no gender or country message, so the country list only has to
        // be non-empty here.
        waitUntil("countries") { s.findViewById<Spinner>(R.id.spCountryOfResidence).count > 0 }
        // The email "ann" passes the empty check but fails the format check, and "555" is refused
        // as a phone where "5550" passes. Clearing SP_accessToken in the last fix makes the final
        // press stop at the token check.
        checkOrder(s, R.id.fabNext,
            R.string.empty_name to { fill(s, R.id.etName to "Ann") },
            R.string.empty_email to { fill(s, R.id.etEmail to "ann") },
            R.string.invalid_email to { fill(s, R.id.etEmail to "ann@example.com") },
            R.string.empty_phone to { fill(s, R.id.etPhone to "555") },
            R.string.invalid_phone_number to { fill(s, R.id.etPhone to "5550") },
            R.string.empty_username to { fill(s, R.id.etUserName to "ann") },
            R.string.empty_password to { fill(s, R.id.etPassword to "abc") },
            R.string.invalid_password to { fill(s, R.id.etPassword to "abcdef") },
            R.string.invalid_confirm_password to { fill(s, R.id.etConfirmPassword to "abcdef") },
            R.string.empty_dob to { pickDate(s, R.id.etDob, 2000, 0, 1) },
            R.string.empty_nationality to { fill(s, R.id.etNationality to "Indian") },
            R.string.empty_school_university to { fill(s, R.id.etSchoolUniversity to "City School"); sp.setString(SP_accessToken, "") },
            R.string.token_generation_failure to {})

        // Step 2 is started with every step-1 extra already present, so only its own fields are
        // checked.
        val t2 = teacherStep2()
        // Clearing the token again after the assignment rate is filled makes the last press fail
        // at the token check, not at the backend.
        checkOrder(t2, R.id.fabNext,
            R.string.empty_teaching_subjects to { fill(t2, R.id.etTeachingSubjects to "Physics") },
            R.string.empty_major to { fill(t2, R.id.autoCompleteMajor to "Physics") },
            R.string.empty_hourly_rate to { t2.findViewById<EditText>(R.id.etHourlyRate).append("20") },
            R.string.empty_assignment_rate to { t2.findViewById<EditText>(R.id.etAssignmentRate).append("80"); sp.setString(SP_accessToken, "") },
            R.string.token_generation_failure to {})
        // No press in either run got far enough to create a user.
        assertTrue(backend.users.isEmpty())

        // Stores a logged-in teacher with country "5", so the profile shows rates with the "GB "
        // prefix.
        storeSession(addUser(TEACHER, "tina@example.com", extra = mapOf("country" to "5", "subjects" to "Physics",
            "hourly_rate" to "20", "assignment_rate" to "90", "nationality" to "British", "major" to "Physics")))
        val p = Robolectric.buildActivity(ViewAndEditProfile::class.java).setup().get()
        // Waits for the profile to load from the backend before switching to edit mode.
        waitUntil("profile") { text(p, R.id.etHourlyRate) == "GB 20" }
        shadowOf(p).clickMenuItem(R.id.miEdit)
        // Blanks every field the save checks, so each press below reveals the next check in turn.
        fill(p, R.id.tvDOBValue to "", R.id.etNationalityValue to "", R.id.etTeachingSubjects to "",
            R.id.etMajorSubjectValue to "", R.id.etHourlyRate to "", R.id.etAssignmentRate to "")
        // On the profile, date of birth is checked first, then nationality, subjects, major,
        // hourly rate and assignment rate.
        checkOrder(p, R.id.btSave,
            R.string.empty_dob to { pickDate(p, R.id.tvDOBValue, 1980, 6, 1) },
            R.string.empty_nationality to { fill(p, R.id.etNationalityValue to "Irish") },
            R.string.empty_teaching_subjects to { fill(p, R.id.etTeachingSubjects to "Physics") },
            R.string.empty_major to { fill(p, R.id.etMajorSubjectValue to "Physics") },
            R.string.empty_hourly_rate to { p.findViewById<EditText>(R.id.etHourlyRate).append("30") },
            R.string.empty_assignment_rate to {})
        // The backend still holds "British", so no save reached it and the "Irish" edit stayed on
        // the device.
        assertEquals("British", backend.users.single().data["nationality"])

        // Countries that never arrive leave the gender and country spinners empty.
        backend.stop()
        val t1 = Robolectric.buildActivity(TeacherSignUp1::class.java).setup().get()
        // Everything except gender and country is filled with values the earlier runs accepted,
        // such as the phone "5550".
        fill(t1, R.id.etName to "Tom", R.id.etEmail to "tom@example.com", R.id.etPhone to "5550", R.id.etUserName to "tom",
            R.id.etPassword to "abcdef", R.id.etConfirmPassword to "abcdef", R.id.etNationality to "British")
        pickDate(t1, R.id.etDob, 1980, 0, 1)
        // Gender is the first check that fails here, so one press is enough.
        checkOrder(t1, R.id.fabNext, R.string.empty_gender to {})
    }
}
