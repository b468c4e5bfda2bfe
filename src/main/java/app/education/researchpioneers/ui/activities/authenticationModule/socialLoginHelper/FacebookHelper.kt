/*
 * Runs a Facebook login for an Activity and hands the user's id, name, email and a picture URL to
 * a FacebookListener. Construction logs the signing key hash and registers a login callback on a
 * fresh CallbackManager. facebookSignIn then starts the SDK login, asking only for the email
 * permission. The Activity must pass its results to onActivityResult so that callback fires. On
 * success a Graph me-request fills the four social fields, reports them and logs out; a cancel, an
 * error or a null JSON response goes to onFacebookFail instead.
 */
package app.education.researchpioneers.ui.activities.authenticationModule.socialLoginHelper

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.util.Log

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.FacebookListener

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import kotlin.text.Charsets

import org.json.JSONException

class FacebookHelper(private val context: Activity, private val facebookListener: FacebookListener?) {
    /**
     * Created in initializeFacebookLogin during construction, so the non-null assertion in
     * onActivityResult holds for any constructed helper.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * The four profile fields start empty and keep their values between logins, so a key missing
     * from a later response leaves the earlier value in place.
     */
    private var socialId: String = ""
    private var socialName: String = ""
    private var socialEmail: String = ""
    private var socialPic: String = ""

    /**
     * Both steps run at construction, so the callback is registered before facebookSignIn can
     * start a login.
     */
    init {
        generateKeyHashForFacebook()
        initializeFacebookLogin()
    }

    private fun initializeFacebookLogin() {
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance()
            .registerCallback(callbackManager!!, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    Log.e("fb login success", "success")
                    handleFacebookToken(loginResult)
                }

                override fun onCancel() {
                    facebookListener?.onFacebookFail("Facebook Login Cancelled")
                }

                override fun onError(exception: FacebookException) {
                    facebookListener?.onFacebookFail(exception.toString())
                }
            })
    }

    fun facebookSignIn() {
        val accessToken = AccessToken.getCurrentAccessToken()
        // A session counts as live only when a token exists and has not expired.
        val isLoggedIn = accessToken != null && !accessToken.isExpired
        if (!isLoggedIn) {
            LoginManager.getInstance().logInWithReadPermissions(
                context, listOf(EMAIL)
            )
        } else {
            // A live session is ended first, so both branches start the same fresh login and
            // finish in the registered callback with a new LoginResult.
            LoginManager.getInstance().logOut()
            LoginManager.getInstance().logInWithReadPermissions(
                context, listOf(EMAIL)
            )
        }
    }

    private fun handleFacebookToken(result: LoginResult) {
        Log.e("handleFacebookToken ", result.toString())

        val accessToken = AccessToken.getCurrentAccessToken()

        Log.e("logged in", "${accessToken == null} : ${
            accessToken
                ?.isExpired ?: false
        }")

        getUserDetails(result)
    }

    /**
     * The request runs asynchronously, and the lambda receives the response when it completes.
     */
    private fun getUserDetails(loginResult: LoginResult) {
        val data_request = GraphRequest.newMeRequest(
            loginResult.accessToken
        ) { _, response ->
            val json_object = response.jsonObject
            if (json_object != null) {
                try {
                    if (json_object.has("id"))
                        socialId = json_object.getString("id")
                    if (json_object.has("name"))
                        socialName = json_object.getString("name")
                    if (json_object.has("email"))
                        socialEmail = json_object.getString("email")

                    // The URL is built from socialId, so if the id key is absent it uses the
                    // previous id, which is the empty string on a first login.
                    socialPic = "https://graph.facebook.com/$socialId/picture?type=large"

                        facebookListener?.onFacebookSuccess(socialId, socialName, socialEmail, socialPic)

                    Log.e("facebook data", "$socialId :: $socialName :: $socialEmail :: $socialPic")

                    // Logging out after reporting means the next facebookSignIn finds no current
                    // token and goes through the login screen again.
                    LoginManager.getInstance().logOut()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else facebookListener?.onFacebookFail(context.getString(R.string.something_went_wrong))
        }
        val permission_param = Bundle()
        // The picture field is requested but never read; socialPic is built from the id instead.
        permission_param.putString("fields", "id, name, email, picture.type(large)")
        data_request.parameters = permission_param
        data_request.executeAsync()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The SDK reports login outcomes through this manager, so without this forwarding none of
        // the callback methods registered in initializeFacebookLogin run.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    // Logs the app signature's key hash, as registered with Facebook
    private fun generateKeyHashForFacebook() {
        try {
            val info = context.packageManager.getPackageInfo(
                "app.education.researchpioneers",
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                // One SHA digest is made per signing certificate and Base64-encoded with flags 0
                // (DEFAULT), which ends the string with a newline.
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val hashKey =
                    String(Base64.encode(md.digest(), 0), Charsets.UTF_8)
                Log.e("hash key", hashKey)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("name not found", e.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("no such an algorithm", e.toString())
        } catch (e: Exception) {
            // Any other failure is only logged, so construction still goes on to the login setup.
            Log.e("exception", e.toString())
        }
    }

    companion object {
        /**
         * This is the only read permission that facebookSignIn requests.
         */
        private var EMAIL = "email"
    }
}
