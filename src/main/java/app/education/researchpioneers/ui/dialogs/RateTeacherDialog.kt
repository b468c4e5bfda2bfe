/*
 * Asks for a star rating for a teacher and sends it through MainChatScreen. The title names the
 * teacher from the arguments. Tapping next requires at least one star and a connection, then
 * passes the rating to rateTeacher as a whole-number string and closes the dialog.
 */
package app.education.researchpioneers.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseDialog
import app.education.researchpioneers.ui.activities.common.MainChatScreen

import kotlinx.android.synthetic.main.dialog_rate_teacher.*
import kotlinx.android.synthetic.main.dialog_rate_teacher.view.*

class RateTeacherDialog : BaseDialog(), RatingBar.OnRatingBarChangeListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_rate_teacher,null,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null)
            requireView().tvTitle.text = String.format(getString(R.string.rate_teacher_now), arguments!!.getString("TEACHER_NAME"))

        requireView().fabNext.setOnClickListener {
            validateData()
        }
    }

    private fun validateData() {
        hideKeyboard()
        val rating = requireView().rbRating.rating
        when {
            // Zero stars, or any rating below one, is rejected before the connection is checked.
            rating < 1 ->{
                showSnackBar(clParent, getString(R.string.empty_rating))
                return
            }

            !checkInternetConnection() -> {
                showToast(getString(R.string.no_internet))
                return
            }

            else -> {
                val activity = activity
                // With any other host nothing is sent and the dialog stays open.
                if (activity is MainChatScreen){
                    // toInt drops any fraction, so a rating of 3.5 is sent as "3".
                    activity.rateTeacher(rating.toInt().toString())
                    dismiss()
                }
            }
        }
    }

    override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {

    }

}
