/*
 * Holds the views of a row for a quote the student accepted, as the teacher sees it: the same
 * message, location, time, contact, date and rating fields as the student's row, but with no rate
 * button and no click handling, so it only keeps the looked-up views for the adapter to fill.
 */
package app.education.researchpioneers.ui.viewHolders

import android.view.View
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants

class QuoteAcceptedByStudentViewTypeTeacher(view: View) : RecyclerView.ViewHolder(view),
    Constants {

    val tvAcceptMessage: TextView = view.findViewById(R.id.tvAcceptMessage)
    val tvAcceptLocation: TextView = view.findViewById(R.id.tvAcceptLocation)
    val tvAcceptTime: TextView = view.findViewById(R.id.tvAcceptTime)
    val tvEmail: TextView = view.findViewById(R.id.tvEmail)
    val tvPhone: TextView = view.findViewById(R.id.tvPhone)
    val tvDate: TextView = view.findViewById(R.id.tvDate)
    val rbRating: RatingBar = view.findViewById(R.id.rbRating)
    val tvRatingProvided: TextView = view.findViewById(R.id.tvRatingProvided)
}
