/*
 * Checks three things in chat: how each chat row's view type follows the hire's quote statuses,
 * how the holder class follows the user type kept in preferences, and how the shared date helpers
 * read GMT. The first test puts a hire with five quotes in the backend and opens the chat as the
 * teacher. The second drives MainChatAdapter directly with a list built by hand. The third
 * switches the default time zone and puts it back in a finally block, so later tests keep the
 * usual zone.
 */
package app.education.researchpioneers

import android.view.ContextThemeWrapper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.education.researchpioneers.adapters.MainChatAdapter
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType
import app.education.researchpioneers.models.ChatHireModel
import app.education.researchpioneers.models.SuperChatModel
import app.education.researchpioneers.ui.activities.common.OpenImage
import app.education.researchpioneers.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Hire
import stubs.backend.Quote
import java.util.TimeZone

class ChatRulesTest : ChatTest() {
    @Test
    fun bubbleTypeFollowsActivityStatus() {
        val student = addUser(STUDENT, "sam@example.com")
        val teacher = addUser(TEACHER, "tina@example.com")
        hire = Hire(700, student.id, teacher.id, "Essay", backend.baseUrl + "uploads/photo.jpg", "2020-03-01 10:00:00")
        listOf("1", "3", "1", "2", "7").forEachIndexed { i, s ->
            hire.quotes.add(Quote(800 + i, teacher.id, student.id, "q$i", s, "2020-03-01 11:00:00", "Library", "2020-03-02 10:00"))
        }
        backend.hires.add(hire)
        val a = open(teacher, student)
        // The hire row comes first as type 10. The quote statuses 1, 3, 1, 2, 7 then give 11, 13,
        // 11, 12, 14, so status 7 lands on the unknown type.
        assertEquals(listOf(10, 11, 13, 11, 12, 14), (0..5).map { rv(a).adapter!!.getItemViewType(it) })
        // Row 2 is the quote with status 3, and the teacher sees no resend button on it.
        assertEquals(View.GONE, bubble(a, 2).findViewById<View>(R.id.btResendQuote).visibility)
        // The hire's attachment is a .jpg, so tapping it opens the image viewer with the URL as
        // the IMAGE extra.
        tap(bubble(a, 0), R.id.tvPdf)
        val next = nextStarted(a)
        assertEquals(OpenImage::class.java.name, next.component!!.className)
        assertEquals(hire.attachment, next.getStringExtra("IMAGE"))
    }

    @Test
    fun bubbleLayoutFollowsRole() {
        val parent = RecyclerView(ContextThemeWrapper(context, R.style.AppTheme))
        parent.layoutManager = LinearLayoutManager(context)
        val chat = arrayListOf<SuperChatModel>()
        val adapter = MainChatAdapter(object : OnItemClickListenerWithType {
            override fun onItemClick(position: Int, type: Int) {}
        }, chat, sp)
        // The holder class is chosen from the user type read at creation time, so setting it
        // before each batch is what changes the layouts.
        val holders = { type: String ->
            sp.setString(SP_userType, type)
            (10..14).map { adapter.onCreateViewHolder(parent, it).javaClass.simpleName }
        }
        assertEquals(listOf("HireRequestByStudentViewTypeStudent", "QuoteSentByTeacherViewTypeStudent",
            "QuoteAcceptedByStudentViewTypeStudent", "QuoteRejectedByStudentViewTypeStudent", "UnknownView"), holders(STUDENT))
        assertEquals(listOf("HireRequestByStudentViewTypeTeacher", "QuoteSentByTeacherViewTypeTeacher",
            "QuoteAcceptedByStudentViewTypeTeacher", "QuoteRejectedByStudentViewTypeTeacher", "UnknownView"), holders(TEACHER))

        // A hire sent without an attachment may carry a null one; its quoted state still shows.
        chat.add(ChatHireModel().apply { attachment = null; createdOn = "2020-03-01 10:00:00"; isQuoteSent = true })
        // Binding position 0 fills the type-10 holder from the null-attachment hire added above.
        val hireRow = adapter.onCreateViewHolder(parent, 10).also { adapter.onBindViewHolder(it, 0) }.itemView
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.tvPdf, R.id.btSendQuote).map { hireRow.findViewById<View>(it).visibility })
    }

    @Test
    fun datesReadGmtAndBadDatesHavePassed() {
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
            // Kolkata is GMT plus 5:30, so 10:00 GMT reads as 15:30 local.
            assertEquals("2020-01-01 15:30", Common.convertDateFormat(DATE1, "yyyy-MM-dd HH:mm", "2020-01-01 10:00:00"))
        } finally {
            TimeZone.setDefault(zone)
        }
        assertTrue(Common.checkIfDateHasPassed("2020-01-01 10:00"))
        assertFalse(Common.checkIfDateHasPassed("2999-01-01 10:00"))
        // A string that does not parse counts as a past date.
        assertTrue(Common.checkIfDateHasPassed("tomorrow at noon"))
    }
}
