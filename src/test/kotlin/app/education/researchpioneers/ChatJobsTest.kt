package app.education.researchpioneers

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.education.researchpioneers.ui.activities.common.MainChatScreen
import app.education.researchpioneers.ui.activities.common.OpenPDF
import app.education.researchpioneers.ui.activities.studentModule.SeeStudentDetails
import app.education.researchpioneers.ui.activities.teacherModule.SeeTeacherDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Hire
import stubs.backend.Quote
import stubs.backend.User
import java.util.Calendar

/** Opens a hire's chat as one user or the other; ChatRulesTest shares it. */
abstract class ChatTest : AppTest() {
    /**
     * Must be assigned and added to backend.hires before open, which reads its id, teacher id and
     * quotes.
     */
    lateinit var hire: Hire

    /** Stores the user's session and opens the hire's chat as the app does, waiting for it to load. */
    fun open(u: User, other: User): MainChatScreen {
        storeSession(u)
        val i = Intent(context, MainChatScreen::class.java).putExtra("HIRE_ID", hire.id.toString())
            .putExtra("TEACHER_ID", hire.teacherId.toString()).putExtra("NAME", other.name)
        val a = Robolectric.buildActivity(MainChatScreen::class.java, i).setup().get()
        // The chat shows one request bubble plus one bubble per quote, so loading is done when the
        // count equals the quotes plus one.
        waitUntil("chat") { rv(a).adapter!!.itemCount == hire.quotes.size + 1 }
        return a
    }

    fun rv(a: MainChatScreen) = a.findViewById<RecyclerView>(R.id.rvChat)

    /** The bubble at a position, laid out and bound. */
    fun bubble(a: MainChatScreen, pos: Int): View {
        val rv = rv(a)
        // Only laid-out positions get view holders. A fixed 1000 by 20000 px layout gives room for
        // every bubble used here, so the lookup finds the holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 20000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * The always-true wait just idles the main looper once after the click.
     */
    fun tap(v: View, id: Int) = v.findViewById<View>(id).performClick().also { waitUntil { true } }

    fun dialog(a: MainChatScreen, tag: String) = (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Fills the dialog's field, taps its next button and waits for the chat to reload with one more bubble. */
    fun submit(a: MainChatScreen, d: View, field: Int, value: String) {
        d.findViewById<EditText>(field).setText(value)
        // The expected count is the request bubble, the existing quotes and the one being added.
        val n = hire.quotes.size + 2
        tap(d, R.id.fabNext)
        waitUntil("reload") { rv(a).adapter!!.itemCount == n }
    }
}

class ChatJobsTest : ChatTest() {
    @Test
    fun quoteRejectResendAcceptRate() {
        val student = addUser(STUDENT, "sam@example.com", extra = mapOf("phone" to "5550111"))
        val teacher = addUser(TEACHER, "tina@example.com", extra = mapOf("phone" to "5550222"))
        hire = Hire(700, student.id, teacher.id, "Algebra homework", backend.baseUrl + "uploads/task.pdf", "2020-03-01 10:00:00")
        backend.hires.add(hire)

        var a = open(teacher, student)
        var v = bubble(a, 0)
        assertEquals("Algebra homework", text(v, R.id.tvRequestMessage))
        tap(v, R.id.tvPdf)
        var next = nextStarted(a)
        assertEquals(OpenPDF::class.java.name, next.component!!.className)
        assertEquals(hire.attachment, next.getStringExtra("PDF_URL"))
        // Tapping the other user's name opens that user's details screen with their id.
        a.findViewById<View>(R.id.tvUserName).performClick()
        next = nextStarted(a)
        assertEquals(SeeStudentDetails::class.java.name, next.component!!.className)
        assertEquals(student.id.toString(), next.getStringExtra("STUDENT_ID"))
        tap(v, R.id.btSendQuote)
        submit(a, dialog(a, "SEND_QUOTE_DIALOG"), R.id.etQuote, "50 USD, 2 hours")
        // The first quote is stored with activity status "1" and the typed text as its comments.
        assertEquals(listOf("1", "50 USD, 2 hours"), hire.quotes.map { it.activityStatus } + hire.quotes[0].comments)
        // Once a quote exists, the send-quote button on the request bubble is hidden.
        assertEquals(View.GONE, bubble(a, 0).findViewById<View>(R.id.btSendQuote).visibility)

        a = open(student, teacher)
        a.findViewById<View>(R.id.tvUserName).performClick()
        next = nextStarted(a)
        assertEquals(SeeTeacherDetails::class.java.name, next.component!!.className)
        assertEquals(teacher.id.toString(), next.getStringExtra("TEACHER_ID"))
        assertEquals("50 USD, 2 hours", text(bubble(a, 1), R.id.tvResponseMessage))
        tap(bubble(a, 1), R.id.btReject)
        submit(a, dialog(a, "REJECT_QUOTE_DIALOG"), R.id.etQuote, "Too expensive")
        // Rejecting sets the hire's status to "2" and the rejected quote's status to "3".
        assertEquals("2" to "3", hire.status to hire.quotes[1].activityStatus)
        assertEquals(View.GONE, bubble(a, 1).findViewById<View>(R.id.btReject).visibility)

        a = open(teacher, student)
        v = bubble(a, 2)
        assertEquals("Too expensive", text(v, R.id.tvRejectReasonMessage))
        tap(v, R.id.btResendQuote)
        val d = dialog(a, "SEND_QUOTE_DIALOG")
        // Resending reuses the send-quote dialog with a different title.
        assertEquals(a.getString(R.string.resend_quote), text(d, R.id.tvTitle))
        submit(a, d, R.id.etQuote, "40 USD, 2 hours")
        // A resent quote puts the hire back to status "0", with the new quote at status "1".
        assertEquals("0" to "1", hire.status to hire.quotes[2].activityStatus)

        a = open(student, teacher)
        tap(bubble(a, 3), R.id.btAccept)
        val accept = dialog(a, "REJECT_QUOTE_DIALOG")
        accept.findViewById<EditText>(R.id.etLocation).setText("City library")
        tap(accept, R.id.etTime)
        // Next year keeps the chosen meeting time in the future.
        val year = Calendar.getInstance().get(Calendar.YEAR) + 1
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(year, 4, 9) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 5) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        submit(a, accept, R.id.etMessage, "See you there")
        val q = hire.quotes[3]
        // Accepting sets the hire's status to "1" and the quote's status to "2", and stores the
        // place, the time as year-month-day hour:minute, and the message.
        assertEquals(listOf("1", "2", "City library", "$year-05-09 09:05", "See you there"),
            listOf(hire.status, q.activityStatus, q.acceptLocation, q.timelocate, q.comments))
        v = bubble(a, 4)
        // After acceptance, each side sees the other's email and phone. The rate button stays
        // hidden while the meeting time is still ahead.
        assertEquals("tina@example.com 5550222", text(v, R.id.tvEmail) + " " + text(v, R.id.tvPhone))
        assertEquals(View.GONE, v.findViewById<View>(R.id.btRateTeacher).visibility)

        v = bubble(open(teacher, student), 4)
        assertEquals("sam@example.com 5550111", text(v, R.id.tvEmail) + " " + text(v, R.id.tvPhone))

        // The accepted quote is replaced with a copy whose meeting time has passed, so that the
        // rate button is offered.
        hire.quotes[3] = Quote(q.id, q.senderId, q.receiverId, q.comments, q.activityStatus, q.createdOn, q.acceptLocation, "2021-05-09 09:05")
        a = open(student, teacher)
        tap(bubble(a, 4), R.id.btRateTeacher)
        val rate = dialog(a, "HIRE_TEACHER_DIALOG")
        rate.findViewById<RatingBar>(R.id.rbRating).rating = 4f
        tap(rate, R.id.fabNext)
        // Rating moves the hire to status "3" and stores the stars as a whole number.
        waitUntil("rated") { hire.status == "3" }
        assertEquals(4, hire.rating)
        // After the reload, the bubble shows the rating instead of the rate button.
        waitUntil("reload") { bubble(a, 4).findViewById<View>(R.id.tvRatingProvided).visibility == View.VISIBLE }
        assertEquals(View.GONE, bubble(a, 4).findViewById<View>(R.id.btRateTeacher).visibility)
    }
}
