/*
 * Holds the views of one list row for a quote the student accepted, as the student sees it, and
 * turns a tap on the rate-teacher button into a typed item click. The adapter fills the text
 * fields and rating bar, while the holder only reports the row position with
 * RATE_TEACHER_BY_STUDENT to the listener.
 */
package app.education.researchpioneers.ui.viewHolders

import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType

class QuoteAcceptedByStudentViewTypeStudent(view: View, onItemClickListener: OnItemClickListenerWithType) :
    RecyclerView.ViewHolder(view), View.OnClickListener, Constants {

    var btRateTeacher: Button? = view.findViewById(R.id.btRateTeacher)
    var onItemClickListener: OnItemClickListenerWithType?

    init {
        // Property initializers and init blocks run in declaration order, so btRateTeacher is
        // already looked up when this block attaches the click handler.
        btRateTeacher!!.setOnClickListener(this)
        this.onItemClickListener = onItemClickListener
    }

    val tvAcceptMessage: TextView = view.findViewById(R.id.tvAcceptMessage)
    val tvAcceptLocation: TextView = view.findViewById(R.id.tvAcceptLocation)
    val tvAcceptTime: TextView = view.findViewById(R.id.tvAcceptTime)
    val tvEmail: TextView = view.findViewById(R.id.tvEmail)
    val tvPhone: TextView = view.findViewById(R.id.tvPhone)
    val tvDate: TextView = view.findViewById(R.id.tvDate)
    val rbRating: RatingBar = view.findViewById(R.id.rbRating)
    val tvRatingProvided: TextView = view.findViewById(R.id.tvRatingProvided)

    override fun onClick(v: View?) {

        // Only a click on the rate button is acted on; any other view id falls through the when
        // and does nothing.
        when (v!!.id) {

            btRateTeacher!!.id -> {
                // adapterPosition is read at click time, so the listener gets the row's current
                // place in the adapter rather than the one it was bound at.
                onItemClickListener!!.onItemClick(adapterPosition, RATE_TEACHER_BY_STUDENT)
            }
        }
    }
}
