package app.education.researchpioneers.ui.activities.common

import android.view.View

/**
 * Attaching this makes a view clickable, but its clicks do nothing.
 */
internal object ViewAndEditProfileEditTextClick6 : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
