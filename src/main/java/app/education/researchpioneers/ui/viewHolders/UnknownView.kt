/*
 * A row holder that keeps the given view and adds no behaviour.
 */
package app.education.researchpioneers.ui.viewHolders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class UnknownView(view: View) : RecyclerView.ViewHolder(view)
