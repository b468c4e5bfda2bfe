/*
 * Lets the user change their password. The three fields are checked locally in a fixed order, then
 * sent through a Retrofit call with the API credentials and the stored user type and email. The
 * body is read as a string and parsed leniently by Gson into ChangePasswordPojo, whose inner
 * responseCode decides success. The Done button is disabled while a request runs and re-enabled on
 * every error path. The shared loader overlay is shown before the call and hidden when it returns
 * or fails. On success the fields are cleared and the server's message is shown as a toast.
 */
package app.education.researchpioneers.ui.fragments.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseFragment
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.models.responseModels.ChangePasswordPojo
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_password, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored in the inherited loader field before any request can start, so showLoader and
        // hideLoader have this screen's overlay to act on.
        loader = requireView().findViewById<ConstraintLayout>(R.id.layoutLoader)
        setUpClicks()
    }

    private fun setUpClicks() {
        requireView().findViewById<Button>(R.id.btDone).setOnClickListener {
            validateData()
        }
        // Swallow taps on the loader overlay so the screen beneath stays inert
        requireView().findViewById<View>(R.id.layoutLoader).setOnClickListener { }
    }

    private fun validateData() {
        val oldPassword = requireView().findViewById<EditText>(R.id.etOldPassword).text.toString()
        val newPassword = requireView().findViewById<EditText>(R.id.etNewPassword).text.toString()
        val confirmNewPassword = requireView().findViewById<EditText>(R.id.etConfirmNewPassword).text.toString()

        // Checks stop at the first failure, so only one message appears. For example, an empty old
        // password is reported even if the new passwords also differ. The confirmation is compared
        // last, only after the new password passed isValidPassword. Every snackbar is anchored to
        // the loader layout.
        if (!Common.validateEditText(oldPassword)) {
            showSnackBar(requireView().findViewById(R.id.layoutLoader), getString(R.string.empty_old_password))
        } else if (!Common.validateEditText(newPassword)) {
            showSnackBar(requireView().findViewById(R.id.layoutLoader), getString(R.string.empty_new_password))
        } else if (!Common.isValidPassword(newPassword)) {
            showSnackBar(requireView().findViewById(R.id.layoutLoader), getString(R.string.invalid_new_password))
        }else if (newPassword != confirmNewPassword) {
            showSnackBar(requireView().findViewById(R.id.layoutLoader), getString(R.string.confirm_new_password))
        } else {
            if (checkInternetConnection()) {
                callChangePasswordAPI(oldPassword, newPassword)
            } else {
                showSnackBar(requireView().findViewById(R.id.layoutLoader), getString(R.string.no_internet))
            }
        }
    }

    private fun callChangePasswordAPI(oldPassword: String, newPassword: String) {
        // Disabling the button blocks a second submission while this call is outstanding.
        requireView().findViewById<Button>(R.id.btDone).isEnabled = false
        showLoader(Constants.LOADER_TYPE.NORMAL)
        // User type and email come from shared preferences, so sp must be set and hold a saved
        // user model before this runs.
        call = api!!.changePasswordAPI(API_USERNAME,API_PASSWORD,"changepassword",
            sp!!.getString(SP_userType),
            Common.getUserModelFromSharedPreference(sp!!).email.toString(),
            oldPassword,newPassword)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    val gson = GsonBuilder().setLenient().create()
                    // A response body can be consumed only once, so it is captured before the
                    // status check. A null body gives fromJson a null string; Gson returns null,
                    // and reading data.result then throws into the catch.
                    val jsonString = response.body()?.string()
                    if (response.code() == 200) {
                        val data = gson.fromJson<ChangePasswordPojo>(jsonString, object : TypeToken<ChangePasswordPojo>() {}.type)
                        // HTTP 200 alone is not success: the payload's own responseCode must also
                        // be "200". For example, HTTP 200 with responseCode "400" re-enables the
                        // button and shows the server's message in an alert.
                        if (data.result!!.responseCode == "200"){
                            resetFields()
                            showToast(data.result!!.responseMessage!!)
                        } else{
                            requireView().findViewById<Button>(R.id.btDone).isEnabled = true
                            Dialogs.alertDialogWithOk(data.result!!.responseMessage.toString(),mContext!!)
                        }
                    } else {
                        requireView().findViewById<Button>(R.id.btDone).isEnabled = true
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong),mContext!!)
                    }
                } catch (e: Exception) {
                    requireView().findViewById<Button>(R.id.btDone).isEnabled = true
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong),mContext!!)
                    e.printStackTrace()
                }
                // Runs after every branch, including the catch, so the overlay is hidden after any
                // response.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            // A network failure re-enables the button and hides the loader without showing any
            // message.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                requireView().findViewById<Button>(R.id.btDone).isEnabled = true
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }
        })
    }

    /**
     * Called only after a confirmed success, leaving the form empty for another attempt.
     */
    private fun resetFields() {
        requireView().findViewById<EditText>(R.id.etOldPassword).text.clear()
        requireView().findViewById<EditText>(R.id.etNewPassword).text.clear()
        requireView().findViewById<EditText>(R.id.etConfirmNewPassword).text.clear()
    }
}
