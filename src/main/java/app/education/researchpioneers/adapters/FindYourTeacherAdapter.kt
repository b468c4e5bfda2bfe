/*
 * Shows a list of teachers in a RecyclerView, one row per UserModel with photo, hourly and
 * assignment prices, name, country and rating. onCreateViewHolder inflates a row, and MyViewHolder
 * looks up its views once; onBindViewHolder then fills them from the list entry at that position.
 * A tap anywhere on a row is passed to the listener as the row's position plus the
 * SEE_TEACHER_DETAILS type, so the caller maps it back to allTeachers.
 */
package app.education.researchpioneers.adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType
import app.education.researchpioneers.models.UserModel

import com.facebook.drawee.view.SimpleDraweeView

import java.util.ArrayList

/**
 * getItemCount reads allTeachers.size on each call, so the caller must notify the adapter after
 * changing the list.
 */
class FindYourTeacherAdapter(
    private val onItemClickListener: OnItemClickListenerWithType,
    private val allTeachers: ArrayList<UserModel>
) : RecyclerView.Adapter<FindYourTeacherAdapter.MyViewHolder>(), Constants {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_custom_teachers,
            parent,
            false
        )
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A failure in any step is only printed. Fields set before it keep their new values, and
        // later ones keep what the recycled row showed before.
        try {
            // Load image using Fresco
            if (allTeachers[position].profileImage != null) {
                holder.ivUserPic.setImageURI(
                    Uri.parse(allTeachers[position].profileImage).toString()
                )
            } else {
                // Empty URI when there is no profile image
                holder.ivUserPic.setImageURI(Uri.parse("").toString())
            }

            // Shows the currency code, a space, then the rate. For example, code "PKR" with rate 20
            // gives "PKR 20".
            holder.tvPrice.text = allTeachers[position].currencyCode + " " +
                allTeachers[position].hourlyRate

            holder.tvPriceAssignment.text = allTeachers[position].currencyCode + " " +
                allTeachers[position].assignmentRate

            // If name is null, toString() puts the text null on screen rather than an empty field.
            holder.tvName.text = allTeachers[position].name.toString()

            holder.tvCountry.text = allTeachers[position].countryName.toString()

            // A teacher not rated yet, with a missing or empty rating, shows no stars.
            holder.rbRating.rating = allTeachers[position].rating?.toFloatOrNull() ?: 0f
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return allTeachers.size
    }

    /**
     * It is an inner class so that onClick can reach the adapter's onItemClickListener.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        init {
            view.setOnClickListener(this)
        }

        val ivUserPic: SimpleDraweeView = view.findViewById(R.id.ivUserPic)
        val tvPrice: TextView = view.findViewById(R.id.tvPrice)
        val tvPriceAssignment: TextView = view.findViewById(R.id.tvPriceAssignment)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvCountry: TextView = view.findViewById(R.id.tvCountry)
        val rbRating: RatingBar = view.findViewById(R.id.rbRating)

        override fun onClick(view: View?) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) if the row is being removed when
            // tapped; the value is passed on unchanged.
            onItemClickListener.onItemClick(adapterPosition, SEE_TEACHER_DETAILS)
        }
    }
}
