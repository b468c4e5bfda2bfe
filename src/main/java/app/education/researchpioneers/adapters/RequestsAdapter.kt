/*
 * Shows a RecyclerView list of RequestModel entries, each row built from item_custom_request with
 * the subject, the name, a reformatted creation date and a profile picture loaded into a
 * SimpleDraweeView. Each holder looks up its views once when it is created and sends row taps to
 * the OnItemClickListenerWithType it was given. The adapter reads allRequests by position but
 * never changes it.
 */
package app.education.researchpioneers.adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType
import app.education.researchpioneers.models.RequestModel
import app.education.researchpioneers.utils.Common

import com.facebook.drawee.view.SimpleDraweeView

import java.util.ArrayList

/**
 * allRequests is kept by reference, so a caller that edits that list must notify the adapter
 * itself; getItemCount follows the list's current size.
 */
class RequestsAdapter(val onItemClickListener: OnItemClickListenerWithType, private val allRequests: ArrayList<RequestModel>) : RecyclerView.Adapter<RequestsAdapter.MyViewHolder>(), Constants {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_request, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Any exception while binding is only printed, so the row keeps whatever fields were set
        // before the failure.
        try {
            holder.tvMessage.text = allRequests[position].subject
            holder.tvName.text = allRequests[position].name
            // A missing createdOn leaves the date empty.
            holder.tvDate.text = allRequests[position].createdOn?.let { Common.convertDateFormat(DATE1, DATE2, it) } ?: ""
            if (allRequests[position].profileImage != null) {
                holder.ivUserPic.setImageURI(Uri.parse(allRequests[position].profileImage).toString())
            } else {
                // Setting an empty URI replaces any picture that a recycled holder still shows
                // from an earlier row.
                holder.ivUserPic.setImageURI(Uri.parse("").toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return allRequests.size
    }

    inner class MyViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val ivUserPic: SimpleDraweeView
        val tvDate: TextView
        val tvName: TextView
        val tvMessage: TextView

        override fun onClick(v: View) {
            // adapterPosition is read at the moment of the tap, so it gives the row's current
            // place in the list, and the same value is passed as both arguments.
            onItemClickListener.onItemClick(adapterPosition, adapterPosition)
        }

        init {
            view.setOnClickListener(this)
            ivUserPic = view.findViewById(R.id.ivUserPic)
            tvDate = view.findViewById(R.id.tvDate)
            tvName = view.findViewById(R.id.tvName)
            tvMessage = view.findViewById(R.id.tvMessage)
        }
    }

}
