/*
 * Base Activity for screens that offer Facebook sign-in: it owns a FacebookHelper, receives its
 * results as the FacebookListener and checks the account against the app's backend. A profile from
 * the helper must pass an internet check and a stored push-token check before it goes to
 * socialLoginAPI. A response code of "200" saves the user to shared preferences and opens
 * Dashboard. A "-1" goes to the SocialLoginFailure set through setSocialSignUpListener, and any
 * other code shows an alert. A loader is shown for the request and hidden on every response and
 * failure.
 */
package app.education.researchpioneers.ui.activities.authenticationModule.socialLoginHelper

import android.content.Intent
import android.os.Bundle
import android.util.Log

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.FacebookListener
import app.education.researchpioneers.interfaces.SocialLoginFailure
import app.education.researchpioneers.models.UserModel
import app.education.researchpioneers.models.responseModels.LoginPojo
import app.education.researchpioneers.ui.activities.common.Dashboard
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class SocialLogin : BaseActivity(), FacebookListener {
    private var facebookHelper: FacebookHelper? = null
    private var socialLoginFailure: SocialLoginFailure? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate runs first because mContext is asserted non-null here, and the helper's
        // init registers the Facebook callback.
        facebookHelper = FacebookHelper(mContext!!, this)
    }

    fun facebookSignIn() {
        if (checkInternetConnection()) {
            facebookHelper!!.facebookSignIn()
        } else {
            showToast(getString(R.string.no_internet))
        }
    }

    /**
     * If this is never set, a "-1" response from the backend does nothing.
     */
    fun setSocialSignUpListener(socialLoginFailure: SocialLoginFailure) {
        this.socialLoginFailure = socialLoginFailure
    }

    override fun onFacebookSuccess(socialId: String, socialName: String, socialEmail: String, socialPic: String) {
        checkInternet(socialId, socialName, socialEmail, socialPic)
    }

    override fun onFacebookFail(reason: String?) {
        Log.e("in social failure ", "$reason reason")
        // A null reason produces only the log line, with no toast.
        reason?.let { showToast(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (facebookHelper != null) {
            // This forwarding is what lets FacebookHelper's login callback fire after the Facebook
            // login screen returns.
            facebookHelper!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun checkInternet(socialId: String, socialName: String, socialEmail: String, socialPic: String) {
        if (checkInternetConnection()) {
            // When Common.validateEditText rejects the stored push token, a new registration is
            // started and the user is asked to retry, and no login request is sent.
            if (!Common.validateEditText(sp!!.getString(SP_accessToken))) {
                registerFCM()
                showSnackBar(loader!!, "Unable to set push notification token. Please retry.")
            } else {
                checkSocialLoginAPI(socialId, socialName, socialEmail, socialPic)
            }
        } else {
            showSnackBar(loader!!, getString(R.string.no_internet))
        }
    }

    private fun checkSocialLoginAPI(socialId: String, socialName: String, socialEmail: String, socialPic: String) {
        showLoader(Constants.LOADER_TYPE.NORMAL)
        // Only the email from the Facebook profile goes to the backend; the id, name and picture
        // are kept for the sign-up branch.
        call = (
            api!!.socialLoginAPI(
                API_USERNAME,
                API_PASSWORD,
                "fbcheck",
                socialEmail,
                ANDROID,
                Common.deviceId(mContext!!),
                sp!!.getString(SP_accessToken)
            )
        )
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Lenient Gson tolerates slightly malformed JSON in the body.
                    val gson = GsonBuilder().setLenient().create()
                    // The body can be read only once, so it is kept in s; Retrofit leaves body()
                    // null for a non-2xx reply.
                    val s: String? = response.body()?.string()
                    if (response.code() == 200) {
                        val responseModel: LoginPojo = gson.fromJson(s, object :
                            TypeToken<LoginPojo>() {
                        }.getType())
                        // responseCode is compared as a string: "200" logs the user in, "-1" goes
                        // to sign-up, and any other value shows the server's error text.
                        if (responseModel.result!!.responseCode == "200") {
                            val type = object : TypeToken<UserModel>() {}.getType()
                            // The user type, the user model as JSON and the logged-in flag are all
                            // saved before Dashboard starts.
                            sp!!.setString(SP_userType, responseModel.result!!.userType.toString())
                            sp!!.setString(
                                SP_userModel,
                                gson.toJson(responseModel.result!!.response, type)
                            )
                            sp!!.setBoolean(SP_isUserLoggedIn, true)
                            val userModel: UserModel = responseModel.result!!.response!!
                            Log.e("USER_MODEL: ", userModel.toString())
                            startActivity(Intent(mContext, Dashboard::class.java))
                        } else if (responseModel.result!!.responseCode == "-1") {
                            if (socialLoginFailure != null) {
                                socialLoginFailure!!.takeUserToSignUp(socialId, socialName, socialEmail, socialPic)
                            }
                        } else {
                            Dialogs.alertDialogWithOk(responseModel.result!!.error.toString(), mContext!!)
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                } catch (e: Exception) {
                    // Parse failures and failed null assertions on result or response end up here
                    // and show the generic alert.
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }
                // This sits after the try block, so the loader is hidden on every onResponse path.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideLoader(Constants.LOADER_TYPE.NORMAL)
                // A cancelled call hides the loader but shows no alert.
                if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
            }
        })
    }

}
