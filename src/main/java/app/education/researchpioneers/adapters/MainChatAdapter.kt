/*
 * Renders a chat thread in which each SuperChatModel entry becomes one of several message cards: a
 * hire request, a teacher's quote, or the student's rejection or acceptance of that quote.
 * getItemViewType turns an entry into a view type from its class and messageType.
 * onCreateViewHolder turns that view type plus the signed-in role stored in SharedPref into a
 * layout and holder class. onBindViewHolder then picks the matching set* helper by holder class.
 * The role is read from sp each time a holder is created, and it decides which of two layouts and
 * holders each message type gets.
 */
package app.education.researchpioneers.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType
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
import app.education.researchpioneers.ui.viewHolders.UnknownView
import app.education.researchpioneers.utils.SharedPref

import java.util.ArrayList

/**
 * wholeChat is indexed by adapter position in both getItemViewType and onBindViewHolder, so its
 * order is the on-screen order.
 */
class MainChatAdapter(
    private val onItemClickListener: OnItemClickListenerWithType,
    private val wholeChat: ArrayList<SuperChatModel>,
    val sp: SharedPref
) : BaseChatAdapter() {

    /**
     * Checks run in order and the first match wins. A ChatHireModel is always a hire request. A
     * ChatChildModel returns its own messageType when that equals one of the three quote
     * constants, and any other entry gets UNKNOWN_TYPE_OF_VIEW_FOUND. For example, a
     * ChatChildModel with messageType QUOTE_ACCEPTED_BY_STUDENT fails the first three checks and
     * returns QUOTE_ACCEPTED_BY_STUDENT.
     */
    override fun getItemViewType(position: Int): Int {
        if (wholeChat[position] is ChatHireModel){
            return HIRE_REQUEST_SENT_BY_STUDENT_TO_TEACHER
        }
        if (wholeChat[position] is ChatChildModel){
            if ((wholeChat[position] as ChatChildModel).messageType == QUOTE_SENT_BY_TEACHER_TO_STUDENT){
                return QUOTE_SENT_BY_TEACHER_TO_STUDENT
            }
        }
        if (wholeChat[position] is ChatChildModel){
            if ((wholeChat[position] as ChatChildModel).messageType == QUOTE_REJECTED_BY_STUDENT){
                return QUOTE_REJECTED_BY_STUDENT
            }
        }
        if (wholeChat[position] is ChatChildModel){
            if ((wholeChat[position] as ChatChildModel).messageType == QUOTE_ACCEPTED_BY_STUDENT){
                return QUOTE_ACCEPTED_BY_STUDENT
            }
        }

        return UNKNOWN_TYPE_OF_VIEW_FOUND
    }

    /**
     * Each message type has a student variant, chosen when sp's SP_userType equals STUDENT, and a
     * teacher variant for every other value. The view type does not include the role, so a holder
     * built under one role can be recycled for the same view type after the role changes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Unknown entries get a placeholder card that onBindViewHolder never fills.
        if (viewType == UNKNOWN_TYPE_OF_VIEW_FOUND){
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_custom_chat_unknown,
                parent,
                false
            )

            return UnknownView(view)
        }

        if (viewType == HIRE_REQUEST_SENT_BY_STUDENT_TO_TEACHER){
            if (sp.getString(SP_userType) == STUDENT){

                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_request_from_student_right,
                    parent,
                    false
                )

                return HireRequestByStudentViewTypeStudent(view,onItemClickListener)
            } else{

                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_request_from_student_left,
                    parent,
                    false
                )

                return HireRequestByStudentViewTypeTeacher(view,onItemClickListener)
            }
        }

        if (viewType == QUOTE_SENT_BY_TEACHER_TO_STUDENT){

            if (sp.getString(SP_userType) == STUDENT){

                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_response_from_teacher_to_accept_or_deny_left,
                    parent,
                    false
                )

                return QuoteSentByTeacherViewTypeStudent(view,onItemClickListener)
            }
            else{

                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_quote_sent_to_student_right,
                    parent,
                    false
                )

                // This teacher-side quote holder, like the student-side rejection holder and the
                // teacher-side acceptance holder, is built without onItemClickListener.
                return QuoteSentByTeacherViewTypeTeacher(view)
            }
        }

        if (viewType == QUOTE_REJECTED_BY_STUDENT){
            if (sp.getString(SP_userType) == STUDENT){

                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_quote_rejected_by_student_right,
                    parent,
                    false
                )

                return QuoteRejectedByStudentViewTypeStudent(view)
            } else{

                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_quote_rejected_by_student_left,
                    parent,
                    false
                )

                return QuoteRejectedByStudentViewTypeTeacher(view,onItemClickListener)
            }
        }

        if (viewType == QUOTE_ACCEPTED_BY_STUDENT){
            if (sp.getString(SP_userType) == STUDENT){

                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_quote_accepted_by_student_right,
                    parent,
                    false
                )

                return QuoteAcceptedByStudentViewTypeStudent(view,onItemClickListener)
            } else{

                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_chat_quote_accepted_by_student_left,
                    parent,
                    false
                )

                return QuoteAcceptedByStudentViewTypeTeacher(view)
            }
        }

        // This is reached only by a view type that none of the branches above match, and it gets
        // the same placeholder as UNKNOWN_TYPE_OF_VIEW_FOUND.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_custom_chat_unknown,
            parent,
            false
        )

        return UnknownView(view)
    }

    /**
     * The holder's class already encodes both message type and role, so dispatch is on the class
     * rather than on getItemViewType. Each branch passes the raw SuperChatModel entry to a set*
     * helper. UnknownView matches no branch and stays as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {

            if (holder is HireRequestByStudentViewTypeStudent){
                val item = wholeChat[position]
                setHireDataDetailsStudent(holder, item)
            } else if (holder is HireRequestByStudentViewTypeTeacher){
                val item = wholeChat[position]
                setHireDataDetailsTeacher(holder, item)
            } else if (holder is QuoteSentByTeacherViewTypeTeacher){
                val item = wholeChat[position]
                setQuoteSentDetailsTeacher(holder, item)
            } else if (holder is QuoteSentByTeacherViewTypeStudent){
                val item = wholeChat[position]
                setQuoteSentDetailsStudent(holder, item)
            } else if (holder is QuoteRejectedByStudentViewTypeStudent){
                val item = wholeChat[position]
                setQuoteRejectedDetailsStudent(holder, item)
            } else if (holder is QuoteRejectedByStudentViewTypeTeacher){
                val item = wholeChat[position]
                setQuoteRejectedDetailsTeacher(holder, item)
            } else if (holder is QuoteAcceptedByStudentViewTypeStudent){
                val item = wholeChat[position]
                setQuoteAcceptDetailsStudent(holder, item)
            } else if (holder is QuoteAcceptedByStudentViewTypeTeacher){
                val item = wholeChat[position]
                setQuoteAcceptDetailsTeacher(holder, item)
            }
        } catch (e: Exception) {
            // Any failure while binding is only printed, leaving that card partly filled or
            // showing a recycled card's old content.
            e.printStackTrace()
        }
    }

    /**
     * Counts every entry, unknown ones included, so each still takes a row.
     */
    override fun getItemCount(): Int {
        return wholeChat.size
    }
}
