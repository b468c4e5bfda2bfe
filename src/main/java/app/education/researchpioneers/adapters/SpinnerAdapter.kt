/*
 * Feeds a spinner from a list of strings and treats the first entry as a hint: it is shown in
 * light gray in the drop-down and cannot be picked, while every other entry is black and enabled.
 */
package app.education.researchpioneers.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.education.researchpioneers.R

/**
 * Creating Custom Spinner For Hint based Spinner Adapter
 */
open class SpinnerAdapter(val mContext: Activity, val layout: Int, list: List<String>) : ArrayAdapter<String>(mContext, layout, list) {

    override fun getCount(): Int {
        return super.getCount()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView

        if (position == 0) {
            view.setTextColor(ContextCompat.getColor(mContext, R.color.colorGrayLight));
        } else {
            view.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
        }
        return view
    }

    /**
     * Disabling position 0 keeps the hint from being chosen as a value.
     */
    override fun isEnabled(position: Int): Boolean {
        return position != 0
    }
}
