/*
 * Holds the quote and date text views of one list row so they can be filled when the row is bound;
 * it handles no clicks.
 */
package app.education.researchpioneers.ui.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants

class QuoteSentByTeacherViewTypeTeacher(view: View) : RecyclerView.ViewHolder(view), Constants {

    val tvQuote: TextView = view.findViewById(R.id.tvQuote)
    val tvDate: TextView = view.findViewById(R.id.tvDate)

}
