/*
 * Binds chat rows on both sides of a hire conversation: a student's hire request, a teacher's
 * quote, and that quote being rejected or accepted, each in a student and a teacher layout. Each
 * helper casts the given holder to one view holder class and the model to ChatHireModel or
 * ChatChildModel, so the caller must pair the view type, holder and model or a ClassCastException
 * follows. Every helper turns createdOn from the DATE1 to the DATE3 pattern through Common and
 * lets a ParseException out to the caller. Flags on the model hide action buttons once the step
 * they start is done.
 */
package app.education.researchpioneers.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.models.ChatChildModel
import app.education.researchpioneers.models.ChatHireModel
import app.education.researchpioneers.models.SuperChatModel
import app.education.researchpioneers.ui.viewHolders.HireRequestByStudentViewTypeStudent
import app.education.researchpioneers.ui.viewHolders.HireRequestByStudentViewTypeTeacher
import app.education.researchpioneers.ui.viewHolders.QuoteAcceptedByStudentViewTypeStudent
import app.education.researchpioneers.ui.viewHolders.QuoteAcceptedByStudentViewTypeTeacher
import app.education.researchpioneers.ui.viewHolders.QuoteRejectedByStudentViewTypeStudent
import app.education.researchpioneers.ui.viewHolders.QuoteRejectedByStudentViewTypeTeacher
import app.education.researchpioneers.ui.viewHolders.QuoteSentByTeacherViewTypeStudent
import app.education.researchpioneers.ui.viewHolders.QuoteSentByTeacherViewTypeTeacher
import app.education.researchpioneers.utils.Common

import java.text.ParseException

open class BaseChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Constants {

    /*
      Setting data for student chat
     */
    @Throws(ParseException::class)
    fun setHireDataDetailsStudent(holder: RecyclerView.ViewHolder, superChatModel: SuperChatModel) {
        // Both casts throw on a mismatched holder or model; after the model cast, a smart cast
        // lets the later lines read hire fields without casting again.
        val holderStudent = holder as HireRequestByStudentViewTypeStudent
        holderStudent.tvRequestMessage?.text = (superChatModel as ChatHireModel).subject
        // createdOn must be non-null; Common parses it with DATE1 and writes it back with DATE3,
        // and a failed parse leaves the method as ParseException.
        holderStudent.tvDate?.text = Common.convertDateFormat(DATE1, DATE3, superChatModel.createdOn!!)
        holderStudent.tvPdf!!.text = superChatModel.attachment
        // A hire sent without an attachment may carry a null one, which hides the link.
        holderStudent.tvPdf!!.visibility = if (Common.validateEditText(superChatModel.attachment ?: ""))
            View.VISIBLE
        else
            View.GONE
    }


    /*
  Setting data for teacher chat
 */
    @Throws(ParseException::class)
    fun setHireDataDetailsTeacher(holder: RecyclerView.ViewHolder, superChatModel: SuperChatModel) {
        val holderTeacher = holder as HireRequestByStudentViewTypeTeacher
        holderTeacher.tvRequestMessage?.text = (superChatModel as ChatHireModel).subject
        holderTeacher.tvDate?.text = Common.convertDateFormat(DATE1, DATE3, superChatModel.createdOn!!)
        holderTeacher.tvPdf!!.text = superChatModel.attachment
        // The same null-to-empty rule as the student layout decides whether the attachment link
        // shows.
        holderTeacher.tvPdf!!.visibility = if (Common.validateEditText(superChatModel.attachment ?: ""))
            View.VISIBLE
        else
            View.GONE

        // isQuoteSent must be non-null; true hides Send Quote once a quote exists for this hire.
        holderTeacher.btSendQuote!!.visibility = if (superChatModel.isQuoteSent!!)
            View.GONE
        else
            View.VISIBLE
    }

    @Throws(ParseException::class)
    fun setQuoteSentDetailsStudent(holder: RecyclerView.ViewHolder, superChatModel: SuperChatModel) {
        // The student sees the teacher's quote text and, while the quote is still open, can act on
        // it.
        val holderStudent = holder as QuoteSentByTeacherViewTypeStudent
        holderStudent.tvResponseMessage?.text = (superChatModel as ChatChildModel).comments
        holderStudent.tvDate?.text = Common.convertDateFormat(DATE1, DATE3, superChatModel.createdOn!!)
        // One flag drives Accept and Reject, so both show or both hide together; a null flag
        // throws a NullPointerException.
        holderStudent.btAccept!!.visibility = if (superChatModel.isQuoteRejectedORAccepted!!)
            View.GONE
        else
            View.VISIBLE
        holderStudent.btReject!!.visibility = if (superChatModel.isQuoteRejectedORAccepted!!)
            View.GONE
        else
            View.VISIBLE
    }

    @Throws(ParseException::class)
    fun setQuoteSentDetailsTeacher(holder: RecyclerView.ViewHolder, superChatModel: SuperChatModel) {
        // The teacher's own quote row shows only text and date, with no buttons.
        val holderTeacher = holder as QuoteSentByTeacherViewTypeTeacher
        holderTeacher.tvQuote?.text = (superChatModel as ChatChildModel).comments
        holderTeacher.tvDate?.text = Common.convertDateFormat(DATE1, DATE3, superChatModel.createdOn!!)

    }

    @Throws(ParseException::class)
    fun setQuoteRejectedDetailsStudent(holder: RecyclerView.ViewHolder, superChatModel: SuperChatModel) {
        val holderStudent = holder as QuoteRejectedByStudentViewTypeStudent
        holderStudent.tvRejectReason?.text = (superChatModel as ChatChildModel).comments
        holderStudent.tvDate?.text = Common.convertDateFormat(DATE1, DATE3, superChatModel.createdOn!!)
    }

    @Throws(ParseException::class)
    fun setQuoteRejectedDetailsTeacher(holder: RecyclerView.ViewHolder, superChatModel: SuperChatModel) {
        val holderTeacher = holder as QuoteRejectedByStudentViewTypeTeacher
        holderTeacher.tvRejectReasonMessage?.text = (superChatModel as ChatChildModel).comments
        holderTeacher.tvDate?.text = Common.convertDateFormat(DATE1, DATE3, superChatModel.createdOn!!)
        // isQuoteResent must be non-null; true hides Resend Quote so a rejected quote offers it
        // only until it is resent.
        holderTeacher.btResendQuote!!.visibility = if (superChatModel.isQuoteResent!!)
            View.GONE
        else
            View.VISIBLE
    }

    @Throws(ParseException::class)
    fun setQuoteAcceptDetailsStudent(holder: RecyclerView.ViewHolder, superChatModel: SuperChatModel) {
        val holderStudent = holder as QuoteAcceptedByStudentViewTypeStudent
        holderStudent.tvAcceptMessage?.text = (superChatModel as ChatChildModel).comments
        // The location and time text are shown as stored; only createdOn is reformatted.
        holderStudent.tvAcceptLocation?.text = superChatModel.acceptLocation
        holderStudent.tvAcceptTime?.text = superChatModel.timelocate
        holderStudent.tvEmail?.text = superChatModel.teacherEmail
        holderStudent.tvPhone?.text = superChatModel.teacherPhone
        holderStudent.tvDate?.text = Common.convertDateFormat(DATE1, DATE3, superChatModel.createdOn!!)
        // ratingProvided must be non-null and becomes a float for the rating bar even when the bar
        // is hidden below.
        holderStudent.rbRating?.rating = superChatModel.ratingProvided!!.toFloat()
        // Unlike the plain text assignment above, this needs a non-null comments; the message line
        // hides when validateEditText rejects it.
        holderStudent.tvAcceptMessage?.visibility = if (Common.validateEditText(superChatModel.comments!!))
            View.VISIBLE
        else
            View.GONE
        //set visibility on rating based on what has been provided by student
        holderStudent.btRateTeacher!!.visibility = if (Common.checkIfDateHasPassed(superChatModel.timelocate!!)) {
            if (superChatModel.ratingProvided!!.toString() != "0")
                View.GONE
            else
                View.VISIBLE
        } else{
            View.GONE
        }
        // The label and the stars use the same "0" test inverted, so they appear together only
        // once a rating exists.
        holderStudent.tvRatingProvided?.visibility = if (superChatModel.ratingProvided!!.toString() != "0")
            View.VISIBLE
        else
            View.GONE
        holderStudent.rbRating?.visibility = if (superChatModel.ratingProvided!!.toString() == "0")
            View.GONE
        else
            View.VISIBLE
    }

    @Throws(ParseException::class)
    fun setQuoteAcceptDetailsTeacher(holder: RecyclerView.ViewHolder, superChatModel: SuperChatModel) {
        // The teacher layout shows the student's email and phone where the student layout shows
        // the teacher's, and it has no rating button.
        val holderTeacher = holder as QuoteAcceptedByStudentViewTypeTeacher
        holderTeacher.tvAcceptMessage?.text = (superChatModel as ChatChildModel).comments
        holderTeacher.tvAcceptLocation?.text = superChatModel.acceptLocation
        holderTeacher.tvAcceptTime?.text = superChatModel.timelocate
        holderTeacher.rbRating?.rating = superChatModel.ratingProvided!!.toFloat()
        holderTeacher.tvEmail?.text = superChatModel.studentEmail
        holderTeacher.tvPhone?.text = superChatModel.studentPhone
        holderTeacher.tvDate?.text = Common.convertDateFormat(DATE1, DATE3, superChatModel.createdOn!!)
        holderTeacher.tvAcceptMessage?.visibility = if (Common.validateEditText(superChatModel.comments!!))
            View.VISIBLE
        else
            View.GONE

        //set visibility on rating based on what has been provided by student
        holderTeacher.tvRatingProvided?.visibility = if (superChatModel.ratingProvided!!.toString() != "0")
            View.VISIBLE
        else
            View.GONE
        holderTeacher.rbRating?.visibility = if (superChatModel.ratingProvided!!.toString() == "0")
            View.GONE
        else
            View.VISIBLE
    }

    override fun getItemCount(): Int {
        TODO("not implemented")
    }

    /**
     * Also throws NotImplementedError when reached; the holder for each view type has to be
     * created by an override.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        TODO("not implemented")
    }

    /**
     * The body is empty, so nothing is bound here unless an override calls the helpers above.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

}
