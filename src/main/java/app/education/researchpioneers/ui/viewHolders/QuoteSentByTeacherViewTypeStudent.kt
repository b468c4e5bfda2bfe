/*
 * Holds the views of one list row with a response message, a date and accept and reject buttons,
 * and forwards taps on either button to the given listener. The listener gets the row's position
 * and an action code from Constants.
 */
package app.education.researchpioneers.ui.viewHolders

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType

class QuoteSentByTeacherViewTypeStudent(view: View, onItemClickListener: OnItemClickListenerWithType) : RecyclerView.ViewHolder(view),
    View.OnClickListener, Constants {
    var btAccept: Button? = view.findViewById(R.id.btAccept)
    var btReject: Button? = view.findViewById(R.id.btReject)
    var onItemClickListener: OnItemClickListenerWithType? = onItemClickListener
    val tvResponseMessage: TextView = view.findViewById(R.id.tvResponseMessage)
    val tvDate: TextView = view.findViewById(R.id.tvDate)

    /**
     * Both buttons are wired here, when the holder is created, so each tap on them is routed
     * through onClick.
     */
    init {
        btAccept!!.setOnClickListener(this)
        btReject!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Both buttons share this handler, so the tapped view's id selects the action code; taps
        // from any other view send nothing.
        if (v!!.id == btAccept!!.id) {
            onItemClickListener!!.onItemClick(adapterPosition, ACCEPT_THE_QUOTE)
        } else if (v.id == btReject!!.id) {
            onItemClickListener!!.onItemClick(adapterPosition, REJECT_THE_QUOTE)
        }
    }
}
