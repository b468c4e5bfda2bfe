/*
 * Exercises the profile screen for teachers and students against the stub backend. It covers
 * loading, edit mode, saving fields, replacing the photo through the crop screen, and replacing
 * the CV through the PDF viewer, as well as the rate fields' country prefix and the spinner hint
 * row. The profile tests store a session, open ViewAndEditProfile and wait until the name shows
 * before acting. Each save is then checked in both the backend user and the user model kept in
 * shared preferences. Results of started activities are handed back by hand through the shadow,
 * because Robolectric only records those starts.
 */
package app.education.researchpioneers

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.education.researchpioneers.adapters.SpinnerAdapter
import app.education.researchpioneers.core.CropImage
import app.education.researchpioneers.ui.activities.authenticationModule.SelectTeachingSubjects
import app.education.researchpioneers.ui.activities.common.OpenPDF
import app.education.researchpioneers.ui.activities.common.ViewAndEditProfile
import app.education.researchpioneers.utils.Common
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Upload
import stubs.backend.User

class ProfileJobsTest : AppTest() {

    /**
     * Country 5 shows rates with a GB prefix and as United Kingdom. availability_assignment starts
     * at 0, so ticking the checkbox turns it to 1.
     */
    private fun teacher(email: String) = addUser(TEACHER, email, extra = mapOf("country" to "5", "subjects" to "Physics",
        "hourly_rate" to "20", "assignment_rate" to "90", "availability_assignment" to "0", "major" to "Physics"))

    private fun openProfile(u: User): ViewAndEditProfile {
        storeSession(u)
        val p = Robolectric.buildActivity(ViewAndEditProfile::class.java).setup().get()
        // The name appearing marks that the profile reply has filled the form.
        waitUntil("profile filled") { text(p, R.id.tvName) == u.name }
        return p
    }

    @Test
    fun teacherEditsProfileAndPhoto() {
        val u = teacher("tina@example.com")
        val p = openProfile(u)
        assertEquals(listOf("GB 20", "GB 90", "Physics", "United Kingdom"), listOf(text(p, R.id.etHourlyRate),
            text(p, R.id.etAssignmentRate), text(p, R.id.etTeachingSubjects), p.findViewById<Spinner>(R.id.spCountryOfResidence).selectedItem))
        // Save stays hidden until the edit menu item is chosen.
        assertEquals(View.GONE, p.findViewById<View>(R.id.btSave).visibility)
        shadowOf(p).clickMenuItem(R.id.miEdit)
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.btSave).visibility)

        click(p, R.id.etTeachingSubjects)
        val pick = shadowOf(p).nextStartedActivityForResult
        assertEquals(SelectTeachingSubjects::class.java.name, pick.intent.component!!.className)
        // The subjects screen returns its choice as the SELECTED_SUBJECTS extra, which replaces
        // the field.
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("SELECTED_SUBJECTS", "Physics, Chemistry"))
        // The rate is typed with its prefix, but the saved value is the number alone, so GB 30
        // becomes 30.
        fill(p, R.id.etNationalityValue to "Irish", R.id.etHourlyRate to "GB 30")
        click(p, R.id.cbAssignments)
        click(p, R.id.btSave)
        waitUntil("saved") { p.findViewById<View>(R.id.btSave).visibility == View.GONE }
        assertEquals(listOf("Irish", "Physics, Chemistry", "30", "1"),
            listOf(u.data["nationality"], u.data["subjects"], u.data["hourly_rate"], u.data["availability_assignment"]))
        val stored = Common.getUserModelFromSharedPreference(sp)
        assertEquals(listOf("Irish", "Physics, Chemistry", "30", "1"),
            listOf(stored.nationality, stored.subjects, stored.hourlyRate, stored.availabilityAssignment))

        shadowOf(p.application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(p).clickMenuItem(R.id.miEdit)
        click(p, R.id.ivUserPic)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_select_from_gallery).performClick()
        val gallery = shadowOf(p).nextStartedActivityForResult
        val photo = File(p.cacheDir, "me.png")
        // A real 60 by 40 PNG is written so the crop screen has an image to load.
        photo.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(p).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The gallery result leads straight to CropImage, whose own result is then passed back to
        // the profile.
        val crop = shadowOf(p).nextStartedActivityForResult
        assertEquals(CropImage::class.java.name, crop.intent.component!!.className)
        val c = Robolectric.buildActivity(CropImage::class.java, crop.intent).setup().get()
        click(c, R.id.btDone)
        shadowOf(p).receiveResult(crop.intent, shadowOf(c).resultCode, shadowOf(c).resultIntent)
        // The backend gets the new image URL first; after that, the stored model must match it.
        waitUntil("photo uploaded") { u.data["profile_image"] != "" }
        waitUntil("photo stored") { Common.getUserModelFromSharedPreference(sp).profileImage == u.data["profile_image"] }
    }

    @Test
    fun studentSavesProfile() {
        val u = addUser(STUDENT, "sam@example.com", extra = mapOf("institution" to "City School", "nationality" to "Indian"))
        val p = openProfile(u)
        // Students have no rate fields.
        assertEquals(View.GONE, p.findViewById<View>(R.id.etHourlyRate).visibility)
        shadowOf(p).clickMenuItem(R.id.miEdit)
        fill(p, R.id.etSchoolUniversityValue to "State University")
        // Gender position 1 is saved as female.
        p.findViewById<Spinner>(R.id.spGenderValue).setSelection(1)
        // Months count from zero here, so month 5 is saved as 06.
        pickDate(p, R.id.tvDOBValue, 2002, 5, 9)
        click(p, R.id.btSave)
        waitUntil("saved") { p.findViewById<View>(R.id.btSave).visibility == View.GONE }
        assertEquals(listOf("State University", "female", "2002-06-09"), listOf(u.data["institution"], u.data["sex"], u.data["dob"]))
        assertEquals("State University", Common.getUserModelFromSharedPreference(sp).institution)
    }

    @Test
    fun teacherViewsAndReplacesCv() {
        val u = teacher("cv@example.com")
        val old = writePdf("old")
        // The CV is uploaded to the backend first, and the field holds the URL that store returns.
        u.data["cv"] = backend.store(Upload("old.pdf", old.readBytes()))
        shadowOf(context as android.app.Application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val p = openProfile(u)
        click(p, R.id.tvCV)
        val viewer = nextStarted(p)
        assertEquals(OpenPDF::class.java.name, viewer.component!!.className)
        val v = Robolectric.buildActivity(OpenPDF::class.java, viewer).setup().get()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tvEdit).visibility)
        // onCreate shows the loader; only the viewer's load-complete callback hides it.
        waitUntil("CV shown") { v.findViewById<View>(R.id.layoutLoader).visibility == View.GONE }

        click(v, R.id.tvEdit)
        val picker = shadowOf(v).nextStartedActivityForResult
        val cv = writePdf("new")
        shadowOf(v).receiveResult(picker.intent, Activity.RESULT_OK, pickedFile(cv))
        // The viewer asks for confirmation, naming the chosen file, before it uploads.
        assertTrue(dialogText()!!.contains("new.pdf"))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The viewer finishes once the upload is done. The new URL then serves the new bytes, and
        // the stored model holds that URL.
        waitUntil("CV replaced") { v.isFinishing }
        assertArrayEquals(cv.readBytes(), URL(u.data["cv"]).readBytes())
        assertEquals(u.data["cv"], Common.getUserModelFromSharedPreference(sp).cv)
    }

    @Test
    fun rateFieldsKeepTheCountryPrefix() {
        val t2 = teacherStep2()
        val p = openProfile(teacher("rate@example.com"))
        shadowOf(p).clickMenuItem(R.id.miEdit)
        // The same prefix rules hold on the second teacher sign-up screen and on the profile in
        // edit mode.
        for (a in listOf<Activity>(t2, p)) {
            val rate = a.findViewById<EditText>(R.id.etHourlyRate)
            val other = a.findViewById<EditText>(R.id.etAssignmentRate)
            rate.setText("")
            // Clearing the field puts the prefix back.
            assertEquals("GB ", rate.text.toString())
            rate.append("2")
            rate.append("5")
            assertEquals("GB 25", rate.text.toString())
            // The cursor stays at the end, since GB 25 has five characters.
            assertEquals(5, rate.selectionEnd)
            rate.setText("G")
            // Text that loses the prefix is reset to the bare prefix.
            assertEquals("GB ", rate.text.toString())
            rate.append(" ")
            // A space typed right after the prefix is dropped.
            assertEquals("GB ", rate.text.toString())
            other.setText("")
            other.append("70")
            // Each field keeps its own text, so editing one leaves the other as it was.
            assertEquals(listOf("GB ", "GB 70"), listOf(rate.text.toString(), other.text.toString()))
        }
    }

    @Test
    fun spinnerHintRowIsGrey() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = SpinnerAdapter(a, R.layout.spinner_text_view_white, listOf("Select a country", "India"))
        val colors = (0..1).map { (adapter.getDropDownView(it, null, FrameLayout(a)) as TextView).currentTextColor }
        assertEquals(listOf(R.color.colorGrayLight, R.color.colorBlack).map { ContextCompat.getColor(a, it) }, colors)
        // Position 0 is the hint: grey and not selectable. Real rows are black and enabled.
        assertEquals(listOf(false, true), (0..1).map { adapter.isEnabled(it) })
    }
}
