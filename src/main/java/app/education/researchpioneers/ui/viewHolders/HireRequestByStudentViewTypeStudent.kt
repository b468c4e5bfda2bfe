/*
 * Holds the views of one list row showing a request message, a date and a PDF link. Tapping the
 * PDF link reports the row's adapter position and the OPEN_IMAGE_FILE_OR_PDF type to the listener
 * passed to the constructor.
 */
package app.education.researchpioneers.ui.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType

open class HireRequestByStudentViewTypeStudent(
    view: View,
    onItemClickListener: OnItemClickListenerWithType
) :
    RecyclerView.ViewHolder(view), View.OnClickListener, Constants {
    var onItemClickListener: OnItemClickListenerWithType?

    var tvPdf: TextView? = null
    val tvRequestMessage: TextView
    val tvDate: TextView

    init {
        tvPdf = view.findViewById(R.id.tvPdf)
        tvPdf!!.setOnClickListener(this)
        this.onItemClickListener = onItemClickListener
        tvRequestMessage = view.findViewById(R.id.tvRequestMessage)
        tvDate = view.findViewById(R.id.tvDate)
    }

    override fun onClick(v: View?) {
        // Only taps on tvPdf are forwarded. getAdapterPosition() is read at tap time, so it can be
        // RecyclerView.NO_POSITION (-1) while the row is being removed, and that value is passed
        // on unchanged.
        if (v!!.id == tvPdf!!.id) {
            onItemClickListener!!.onItemClick(getAdapterPosition(), OPEN_IMAGE_FILE_OR_PDF)
        }
    }
}
