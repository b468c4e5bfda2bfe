package app.education.researchpioneers

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.education.researchpioneers.services.FireBaseMessaging
import app.education.researchpioneers.ui.activities.authenticationModule.Login
import app.education.researchpioneers.ui.activities.authenticationModule.Splash
import app.education.researchpioneers.ui.activities.common.Dashboard
import app.education.researchpioneers.ui.activities.common.MainChatScreen
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class AccountJobsTest : DashboardTest() {
    @Test
    fun changePasswordChecksFieldsAndOldPassword() {
        // The password set here, secret1, is the old password that the checks below must match.
        val s = addUser(STUDENT, "stu@example.com", "secret1")
        val a = dashboardOf(s)
        drawerTap(a, R.id.miChangePassword)
        val fields = listOf(R.id.etOldPassword, R.id.etNewPassword, R.id.etConfirmNewPassword).map { a.findViewById<EditText>(it) }
        // Values fill the three fields by position through zip, so every call sets all three
        // fields.
        fun submit(vararg values: String) {
            fields.zip(values).forEach { (f, v) -> f.setText(v) }
            click(a, R.id.btDone)
        }
        // Each row pairs old, new and confirm values with the snackbar message expected for them.
        // Here "abc" stands for a new password that is too short.
        val checks = listOf(
            listOf("", "newpass1", "newpass1") to R.string.empty_old_password,
            listOf("secret1", "", "") to R.string.empty_new_password,
            listOf("secret1", "abc", "abc") to R.string.invalid_new_password,
            listOf("secret1", "newpass1", "newpass2") to R.string.confirm_new_password)
        for ((values, message) in checks) {
            submit(*values.toTypedArray())
            assertEquals(context.getString(message), snackText(a.window.decorView))
        }
        submit("wrong11", "newpass1", "newpass1")
        waitUntil("refusal") { dialogText() == "The old password is incorrect" }
        assertEquals("secret1", s.password)
        submit("secret1", "newpass1", "newpass1")
        waitUntil("change") { ShadowToast.getTextOfLatestToast() == "Password changed successfully" }
        assertEquals("newpass1", s.password)
        // After a successful change, all three fields are emptied.
        assertEquals(listOf("", "", ""), fields.map { it.text.toString() })
    }

    @Test
    fun helpContactShowsInfoAndSendsComplaintWithImage() {
        val s = addUser(STUDENT, "stu@example.com")
        val a = dashboardOf(s)
        drawerTap(a, R.id.miHelpContactUs)
        fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
        // The contact details arrive asynchronously, so the test waits for the email to appear
        // before it reads the phone and link.
        waitUntil("contact info") { text(R.id.tvMail) == backend.contact.email }
        assertEquals(listOf(backend.contact.phone, backend.contact.link), listOf(text(R.id.tvPhone), text(R.id.tvWebsite)))

        click(a, R.id.btSubmit)
        // An empty message is caught first. With text filled in, a missing query type is caught
        // next. Neither case sends an enquiry.
        assertEquals(context.getString(R.string.empty_message), snackText(a.window.decorView))
        a.findViewById<EditText>(R.id.etWriteComplaint).setText("The app is slow")
        click(a, R.id.btSubmit)
        assertEquals(context.getString(R.string.invalid_query_type), snackText(a.window.decorView))
        assertTrue(backend.enquiries.isEmpty())

        click(a, R.id.rbComplaint)
        // The permissions are granted before the tap so that the app's permission check passes and
        // the picker dialog opens.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(a, R.id.ivAddAttachment)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_select_from_gallery).performClick()
        // The gallery request is taken from the started-for-result queue, and receiveResult hands
        // back a file Uri as the picked image.
        val gallery = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        // The file's text stands in for image content. Reading the same text back from the
        // enquiry's attachment URL proves the bytes were uploaded.
        val image = File(context.cacheDir, "shot.png").apply { writeText("png bytes") }
        shadowOf(a).receiveResult(gallery, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertTrue(text(R.id.etAttachment).isNotEmpty())

        click(a, R.id.btSubmit)
        waitUntil("enquiry") { backend.enquiries.size == 1 }
        val e = backend.enquiries[0]
        assertEquals(listOf(s.id.toString(), STUDENT, "Complaint", "The app is slow"), listOf(e.userId, e.userType, e.queryType, e.message))
        assertEquals("png bytes", URL(e.attachment).readText())
        waitUntil("form cleared") { text(R.id.etWriteComplaint).isEmpty() && text(R.id.etAttachment).isEmpty() }
    }

    /**
     * Delivers a RemoteMessage built from the given pairs straight to the service. It then reads
     * notification id 1, asserts that its content text equals the "message" value and returns the
     * intent saved in its content PendingIntent.
     */
    private fun push(service: FireBaseMessaging, vararg data: Pair<String, String>): Intent {
        service.onMessageReceived(RemoteMessage.Builder("rp@fcm.googleapis.com").setData(mapOf(*data)).build())
        val n = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1)
        assertEquals(data.toMap()["message"], shadowOf(n).contentText)
        return shadowOf(n.contentIntent).savedIntent
    }

    @Test
    fun pushTokenChatAndOtherMessages() {
        storeSession(addUser(STUDENT, "stu@example.com"))
        val service = Robolectric.buildService(FireBaseMessaging::class.java).create().get()
        // A new token is stored under SP_accessToken, replacing the one storeSession set.
        service.onNewToken("fcm-token-2")
        assertEquals("fcm-token-2", sp.getString(SP_accessToken))

        // With action "222" the tap opens MainChatScreen. Data keys hireid, teacher_id, name and
        // image become the extras HIRE_ID, TEACHER_ID, NAME and USER_PIC.
        val chat = push(service, "action" to "222", "message" to "New quote", "hireid" to "15", "name" to "Tina", "image" to "p.png", "teacher_id" to "9001")
        assertEquals(MainChatScreen::class.java.name, chat.component!!.className)
        assertEquals(listOf("15", "9001", "Tina", "p.png"), listOf("HIRE_ID", "TEACHER_ID", "NAME", "USER_PIC").map { chat.getStringExtra(it) })
        // Any other action, for a logged-in user, opens Dashboard.
        assertEquals(Dashboard::class.java.name, push(service, "action" to "7", "message" to "Hello").component!!.className)
    }

    @Test
    fun deactivatePushClearsSessionThenOtherPushOpensLogin() {
        storeSession(addUser(STUDENT, "stu@example.com"))
        val service = Robolectric.buildService(FireBaseMessaging::class.java).create().get()
        // Action "333" makes the notification open Login, and the app also starts Splash at once.
        assertEquals(Login::class.java.name, push(service, "action" to "333", "message" to "Deactivated").component!!.className)
        val splash = shadowOf(context as Application).nextStartedActivity
        assertEquals(Splash::class.java.name, splash.component!!.className)
        // Running that Splash clears the logged-in flag. After that, a push with no action opens
        // Login instead of Dashboard.
        Robolectric.buildActivity(Splash::class.java, splash).setup()
        assertFalse(sp.getBoolean(SP_isUserLoggedIn))
        assertEquals(Login::class.java.name, push(service, "message" to "News").component!!.className)
    }
}
