/*
 * Screen shown at the end of the password reset flow. Done opens Login and clears every activity
 * below it, so back from Login does not reopen the reset screens. The back arrow uses normal back
 * behavior, and any touch hides the soft keyboard.
 */
package app.education.researchpioneers.ui.activities.authenticationModule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity

import kotlinx.android.synthetic.main.activity_reset_password.*

class ResetPassword : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        setUpClicks()
    }

    private fun setUpClicks() {
        btDone.setOnClickListener {
            startActivity(Intent(mContext, Login::class.java))
            finishAffinity()
        }

        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    // Every touch event hides the keyboard using the focused view's window token, or null when
    // nothing has focus.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = currentFocus

        imm.hideSoftInputFromWindow(view?.windowToken, 0)

        return super.dispatchTouchEvent(ev)
    }
}
