/*
 * Lists SubjectsModel entries in a RecyclerView as item_custom_subjects rows, each showing the
 * name, a tick for selected subjects and a divider line. Taps go to the given
 * OnItemClickListenerWithType with the SELECT_UNSELECT_SUBJECT type. The adapter never changes
 * isSelected itself, so the listener must update the data and notify the adapter before a tick
 * appears or disappears.
 */
package app.education.researchpioneers.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType
import app.education.researchpioneers.models.SubjectsModel

import java.util.ArrayList

class SubjectsAdapter(val data: ArrayList<SubjectsModel>, val onItemClickListener: OnItemClickListenerWithType) : RecyclerView.Adapter<SubjectsAdapter.MyViewHolder>(), Constants {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_subjects, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Failures while binding are only printed, and the row keeps whatever was set before the
        // failure.
        try {
            holder.tvSubjectName.text = data[position].name
            // The divider is hidden only on the last row. With three subjects, position 2 equals
            // size-1, so its divider is set to GONE.
            holder.viewLine.visibility = if (position==data.size-1) View.GONE  else View.VISIBLE
            holder.ivTick.visibility = if(data[position].isSelected) View.VISIBLE  else View.GONE

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class MyViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val tvSubjectName: TextView
        val viewLine: View
        val ivTick: ImageView

        override fun onClick(v: View) {
            onItemClickListener.onItemClick(adapterPosition, SELECT_UNSELECT_SUBJECT)
        }

        init {
            view.setOnClickListener(this)
            tvSubjectName = view.findViewById(R.id.tvSubjectName)
            viewLine = view.findViewById(R.id.viewLine)
            ivTick = view.findViewById(R.id.ivTick)
        }
    }

}
