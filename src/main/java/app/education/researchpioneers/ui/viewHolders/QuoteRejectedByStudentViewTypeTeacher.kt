/*
 * Holds the views of a row that shows a rejected quote with a resend button. A press on that
 * button is passed to the supplied listener as the row's adapter position plus the
 * RESEND_QUOTE_TO_STUDENT_BY_TEACHER code.
 */
package app.education.researchpioneers.ui.viewHolders

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType

class QuoteRejectedByStudentViewTypeTeacher(
    view: View,
    onItemClickListener: OnItemClickListenerWithType
) : RecyclerView.ViewHolder(view), View.OnClickListener, Constants {

    var btResendQuote: Button? = view.findViewById(R.id.btResendQuote)

    /**
     * The layout must contain btResendQuote, or construction throws. The listener field is
     * assigned only after this block, but clicks cannot arrive until construction has finished.
     */
    init {
        btResendQuote!!.setOnClickListener(this)
    }

    var onItemClickListener: OnItemClickListenerWithType? = onItemClickListener
    val tvRejectReasonMessage: TextView = view.findViewById(R.id.tvRejectReasonMessage)
    val tvDate: TextView = view.findViewById(R.id.tvDate)

    override fun onClick(v: View?) {

        when (v!!.id) {

            // adapterPosition is read at click time, so it reflects where the row currently sits.
            btResendQuote!!.id -> {
                onItemClickListener!!.onItemClick(
                    adapterPosition,
                    RESEND_QUOTE_TO_STUDENT_BY_TEACHER
                )
            }
        }
    }
}
