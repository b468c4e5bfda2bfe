/*
 * Holds the views of one list row with a request message, a date, a PDF link and a send-quote
 * button. The constructor looks up the views and registers this holder as the click listener for
 * the button and the link. onClick tells them apart by view id and passes the adapter position
 * with SEND_QUOTE_TO_STUDENT_BY_TEACHER or OPEN_IMAGE_FILE_OR_PDF.
 */
package app.education.researchpioneers.ui.viewHolders

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType

class HireRequestByStudentViewTypeTeacher(
    view: View,
    onItemClickListener: OnItemClickListenerWithType
) :
    RecyclerView.ViewHolder(view), View.OnClickListener, Constants {
    var onItemClickListener: OnItemClickListenerWithType?
    var btSendQuote: Button? = null
    var tvPdf: TextView? = null
    val tvRequestMessage: TextView
    val tvDate: TextView

    init {
        btSendQuote = view.findViewById(R.id.btSendQuote)
        tvPdf = view.findViewById(R.id.tvPdf)
        btSendQuote!!.setOnClickListener(this)
        tvPdf!!.setOnClickListener(this)
        this.onItemClickListener = onItemClickListener
        tvRequestMessage = view.findViewById(R.id.tvRequestMessage)
        tvDate = view.findViewById(R.id.tvDate)
    }

    override fun onClick(v: View?) {
        // The quote button is checked first, so it wins if both views share an id. The position is
        // read at tap time and may be -1 (NO_POSITION) while the row is being removed.
        if (v!!.id == btSendQuote!!.id) {
            onItemClickListener!!.onItemClick(getAdapterPosition(), SEND_QUOTE_TO_STUDENT_BY_TEACHER)
        } else if (v.id == tvPdf!!.id) {
            onItemClickListener!!.onItemClick(getAdapterPosition(), OPEN_IMAGE_FILE_OR_PDF)
        }
    }
}
