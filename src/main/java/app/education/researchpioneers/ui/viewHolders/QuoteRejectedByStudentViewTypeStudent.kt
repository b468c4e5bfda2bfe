/*
 * Holds the reject-reason and date text views of a row layout, so an adapter can fill them without
 * looking them up again.
 */
package app.education.researchpioneers.ui.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants

class QuoteRejectedByStudentViewTypeStudent(view: View) : RecyclerView.ViewHolder(view), Constants {

    val tvRejectReason: TextView = view.findViewById(R.id.tvRejectReason)
    val tvDate: TextView = view.findViewById(R.id.tvDate)
}
