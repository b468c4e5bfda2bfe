/*
 * Signs a user in, either with email and password through a Retrofit login call or through the
 * Facebook flow inherited from SocialLogin. When that flow calls takeUserToSignUp, the social
 * profile fields are kept here and a bottom sheet opens offering student or teacher sign-up, each
 * of which receives those fields as Intent extras. A successful login saves the user type, the
 * serialized UserModel and a logged-in flag to sp, then opens Dashboard and clears the task.
 * initialize must run before the other setup calls because it creates bottomSheetBehavior and the
 * loader. hideBottomSheet resets the shared social fields.
 */
package app.education.researchpioneers.ui.activities.authenticationModule

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.SocialLoginFailure
import app.education.researchpioneers.models.UserModel
import app.education.researchpioneers.models.responseModels.LoginPojo
import app.education.researchpioneers.ui.activities.authenticationModule.socialLoginHelper.SocialLogin
import app.education.researchpioneers.ui.activities.common.Dashboard
import app.education.researchpioneers.ui.dialogs.ChangeLanguageDialog
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_login.view.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Login : SocialLogin(), SocialLoginFailure {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initialize()
        decorateTextView()
        setUpClicks()


        // Only the Arabic locale shows the Arabic label; any other stored value shows the English
        // one.
        if (sp!!.getString(SP_locale) == LOCALE_ARABIC){
            tvChangeLanguage.setText(LOCALE_ARABIC)
        }
        else{
            tvChangeLanguage.setText(LOCALE_ENGLISH)
        }
    }

    /**
     * Stays null until initialize runs, which is why openBottomSheet and hideBottomSheet check it
     * before reading its state.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private fun showLanguageChangePopup() {
        val fragment = ChangeLanguageDialog()
        fragment.show(supportFragmentManager, "CHANGE_LANGUAGE_DIALOG")
    }

    /**
     * Also registers this activity as the SocialLoginFailure listener, so the social flow can call
     * takeUserToSignUp.
     */
    private fun initialize() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        loader = layoutLoader as ConstraintLayout
        setSocialSignUpListener(this)
    }

    private fun setUpClicks() {
        tvForgotPassword.setOnClickListener {
            startActivity(Intent(mContext, ForgotPassword::class.java))
        }

        // Calls registerFCM before starting the Facebook sign-in from SocialLogin.
        ivFacebook.setOnClickListener {
            registerFCM()
            facebookSignIn()
        }

        btLogin.setOnClickListener {
            validateData()
        }

        tvChangeLanguage.setOnClickListener {
            showLanguageChangePopup()
        }

        bottomSheet.ivCross.setOnClickListener {
            hideBottomSheet()
        }

        // Swallow touches while the loader is shown
        layoutLoader.setOnClickListener { }

        // Passes the social fields set by takeUserToSignUp. When the sheet is opened from the
        // sign-up link instead, they are empty strings.
        bottomSheet.btStudent.setOnClickListener {
            startActivity(
                Intent(mContext, StudentSignUp::class.java)
                    .putExtra("SOCIAL_ID", socialId)
                    .putExtra("SOCIAL_PIC", socialPic)
                    .putExtra("SOCIAL_NAME", socialName)
                    .putExtra("SOCIAL_EMAIL", socialEmail)
            )

            // Runs after startActivity, so the Intent already holds the values and clearing the
            // fields does not change its extras.
            hideBottomSheet()
        }

        bottomSheet.btTeacher.setOnClickListener {
            startActivity(
                Intent(mContext, TeacherSignUp1::class.java)
                    .putExtra("SOCIAL_ID", socialId)
                    .putExtra("SOCIAL_PIC", socialPic)
                    .putExtra("SOCIAL_NAME", socialName)
                    .putExtra("SOCIAL_EMAIL", socialEmail)
            )

            hideBottomSheet()
        }
    }

    /**
     * The checks run in order, and only the first failing one shows a snackbar. For example, an
     * empty email shows empty_email, and the format check is never reached. The stored access
     * token must be non-empty. If it is empty, registerFCM is called again and the user has to tap
     * Login once more.
     */
    private fun validateData() {
        registerFCM()

        val email = etEmail.text.toString()
        val password = etPassword.text.toString()

        when {
            !Common.validateEditText(email) -> showSnackBar(layoutLoader, getString(R.string.empty_email))
            !Common.isValidEmail(email) -> showSnackBar(layoutLoader, getString(R.string.invalid_email))
            !Common.validateEditText(password) -> showSnackBar(
                layoutLoader,
                getString(R.string.empty_password)
            )
            !Common.validateEditText(sp!!.getString(SP_accessToken)) -> {
                showSnackBar(
                    layoutLoader,
                    getString(R.string.token_generation_failure)
                )
                registerFCM()
            }
            else -> {
                if (checkInternetConnection()) callLoginAPI(email, password)
                else showSnackBar(layoutLoader, getString(R.string.no_internet))
            }
        }
    }

    /**
     * Disables the button for the duration of the request. Every outcome path turns it back on,
     * except the success path, which leaves the screen.
     */
    private fun callLoginAPI(email: String, password: String) {
        btLogin.isEnabled = false
        showLoader(Constants.LOADER_TYPE.NORMAL)

        // The call is stored in the inherited call field. It sends the credentials, the platform
        // value, the device id and the stored token.
        call = api!!.loginAPI(
            API_USERNAME,
            API_PASSWORD,
            "login",
            email,
            password,
            ANDROID,
            Common.deviceId(mContext!!),
            sp!!.getString(SP_accessToken)
        )

        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val gson = GsonBuilder().setLenient().create()

                    // The body is read once as a string. A null body gives null here, Gson then
                    // returns null for loginResponse, and the result!! below throws into the catch
                    // block.
                    val stringResponse = response.body()?.string()

                    // Success needs both HTTP 200 and the string "200" in result.responseCode. A
                    // 200 response with another responseCode shows the server's error text.
                    if (response.code() == 200) {
                        val loginResponse = gson.fromJson<LoginPojo>(stringResponse,
                            object : TypeToken<LoginPojo>() {
                            }.type
                        )

                        if (loginResponse.result!!.responseCode == "200") {

                            val type =
                                object : TypeToken<UserModel>() {}.type

                            // These three writes must finish before Dashboard starts, since they
                            // are the stored session.
                            sp!!.setString(SP_userType,loginResponse.result!!.userType.toString())
                            sp!!.setString(
                                SP_userModel,
                                gson.toJson(
                                    loginResponse.result!!.response,
                                    type
                                )
                            )
                            sp!!.setBoolean(SP_isUserLoggedIn, true)


                            Log.e("USER_MODEL: ", loginResponse.result!!.response!!.toString())
                            startActivity(Intent(mContext, Dashboard::class.java))
                            // Removes Login and every activity below it in the task, so pressing
                            // back from Dashboard does not return here.
                            finishAffinity()
                        } else {
                            btLogin.isEnabled = true
                            Dialogs.alertDialogWithOk(
                                loginResponse.result!!.error.toString(),
                                mContext!!
                            )
                        }
                    } else {
                        btLogin.isEnabled = true
                        Dialogs.alertDialogWithOk(
                            getString(R.string.something_went_wrong),
                            mContext!!
                        )
                    }
                } catch (ex: Exception) {
                    // Any failure while parsing or unwrapping, such as a missing result or
                    // response, lands here and shows the generic message.
                    btLogin.isEnabled = true
                    Dialogs.alertDialogWithOk(
                        getString(R.string.something_went_wrong),
                        mContext!!
                    )
                    ex.printStackTrace()
                }

                // Runs after the success, error and exception paths alike.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            // A network failure re-enables the button and hides the loader but shows no message.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                btLogin.isEnabled = true
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }
        })
    }

    /**
     * Makes the text from index 12 to the end clickable and colored. Each translation of
     * new_member_sign_up must be at least 12 characters long, or setSpan throws. For example, with
     * a 20-character string, characters 12 to 19 open the bottom sheet.
     */
    private fun decorateTextView() {

        val textToDecorate = getString(R.string.new_member_sign_up)
        val spannableString = SpannableString(textToDecorate)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openBottomSheet()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Removes the default underline that ClickableSpan draws.
                ds.isUnderlineText = false
            }
        }

        spannableString.setSpan(
            clickableSpan,
            12,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val foregroundColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(mContext!!, R.color.colorPrimary))

        spannableString.setSpan(
            foregroundColorSpan,
            12,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvSignUp.text = spannableString
        // Without LinkMovementMethod, the ClickableSpan never receives taps. The transparent
        // highlight hides the pressed-state background.
        tvSignUp.movementMethod = LinkMovementMethod.getInstance()
        tvSignUp.highlightColor = Color.TRANSPARENT
    }

    /**
     * Clears the social fields so a later sign-up started from the link does not reuse an earlier
     * social profile. It only collapses the sheet when it is fully expanded.
     */
    private fun hideBottomSheet() {
        socialId = ""
        socialPic = ""
        socialName = ""
        socialEmail = ""

        if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) bottomSheetBehavior?.state =
            BottomSheetBehavior.STATE_COLLAPSED
    }

    private fun openBottomSheet() {
        // Only expands from the collapsed state. Other states, such as dragging or settling, are
        // left as they are.
        if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) bottomSheetBehavior?.state =
            BottomSheetBehavior.STATE_EXPANDED
    }

    private var socialId = ""
    private var socialPic = ""
    private var socialName = ""
    private var socialEmail = ""

    /**
     * Called by the social login flow. It stores the profile, which the student and teacher
     * buttons read, and then shows the choice sheet.
     */
    override fun takeUserToSignUp(
        socialId: String,
        socialName: String,
        socialEmail: String,
        socialPic: String
    ) {
        this.socialId = socialId
        this.socialPic = socialPic
        this.socialName = socialName
        this.socialEmail = socialEmail

        openBottomSheet()
    }

    /**
     * Every touch event, including moves, hides the keyboard before normal dispatch. With no
     * focused view, the token passed is null.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = currentFocus

        imm.hideSoftInputFromWindow(view?.windowToken, 0)

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Finishes only this activity, without any other back handling.
     */
    override fun onBackPressed() {
        finish()
    }
}
