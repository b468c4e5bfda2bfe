package app.education.researchpioneers.ui.activities.authenticationModule

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.models.responseModels.ForgotPasswordPojo
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_forgot_password.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends a password-reset request for the entered email and closes the screen once the server
 * confirms it.
 */
class ForgotPassword : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        loader = layoutLoader as ConstraintLayout
        setUpClicks()
    }

    /*********************************************************************************
     * This function is used to set up onclick listeners.
     **********************************************************************************/
    private fun setUpClicks() {
        btSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                validateData()
            }
        })

        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // consumes clicks so views behind the loader stay untouched
        layoutLoader.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

            }
        })
    }

    /*********************************************************************************
     * This function is used to validate email whether email text field is empty or not
     * and whether email format is incorrect
     **********************************************************************************/
    private fun validateData() {
        val email = etEmail.text.toString()

        // The checks run in order (empty, format, connectivity), and only the first one that fails
        // is reported.
        if (Common.validateEditText(email)) {
            if (Common.isValidEmail(email)) {
                if (checkInternetConnection()) {
                    callForgotPasswordAPI(email)
                } else {
                    showSnackBar(layoutLoader, getString(R.string.no_internet))
                }
            } else {
                showSnackBar(layoutLoader, getString(R.string.invalid_email))
            }
        } else {
            showSnackBar(layoutLoader, getString(R.string.empty_email))
        }
    }

    /*********************************************************************************
     * This function will call forgot password api & request user to send an email to his/her registered
     * email id.
     **********************************************************************************/
    private fun callForgotPasswordAPI(email: String) {

        // The button stays disabled while the request is in flight, to block duplicate requests.
        // Every failure path enables it again. On success the screen closes instead.
        btSend.isEnabled = false
        showLoader(Constants.LOADER_TYPE.NORMAL)

        call = api!!.forgotPasswordAPI(API_USERNAME, API_PASSWORD, "forgotpass", email)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                try {
                    //initialize gson
                    val gson = GsonBuilder()
                            .setLenient()
                            .create()

                    // The body can only be read once. If it is null, the parsed bean is null, and
                    // accessing it throws into the catch below.
                    val responseData = response.body()?.string()

                    //check whether status code is equals to 200 or not
                    if (response.code() == 200) {

                        val responseBean = gson.fromJson<ForgotPasswordPojo>(responseData,
                                object : TypeToken<ForgotPasswordPojo>() {}.type)

                        //check whether status code of api is 200 or not
                        if (responseBean.status!!.responseCode == "200") {

                            //show custom alert dialog
                            val dialog = Dialogs.alertDialogWithOkAndAction("${responseBean.status!!.responseMessage}", mContext!!)

                            // The negative button is overridden so that acknowledging the dialog
                            // also leaves this screen.
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                                dialog.dismiss()
                                onBackPressed()
                                finish()
                            }

                        } else {

                            btSend.isEnabled = true

                            //show custom alert dialog
                            Dialogs.alertDialogWithOk("${responseBean.status!!.responseMessage}", mContext!!)
                        }
                    } else {
                        //notify user that request is unsuccessful
                        btSend.isEnabled = true
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                } catch (e: Exception) {
                    //notify user that request is unsuccessful
                    btSend.isEnabled = true
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }

                // Every error inside onResponse is caught, so the loader is hidden on all response
                // paths.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            // On a network failure the user sees no message; only the button and the loader are
            // reset.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                btSend.isEnabled = true
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

        })
    }

    /*********************************************************************************
     * This function is used to hide keyboard when clicked anywhere on screen.
     * 1  we initialize input manager
     * 2  we get view from current from activity
     * 3  hide keyboard from that view's window
     **********************************************************************************/
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val v = currentFocus
        // This runs before every touch is dispatched, so any tap closes the keyboard. When nothing
        // has focus, the token is null and the call does nothing.
        imm.hideSoftInputFromWindow(v?.windowToken, 0)
        return super.dispatchTouchEvent(ev)
    }
}
