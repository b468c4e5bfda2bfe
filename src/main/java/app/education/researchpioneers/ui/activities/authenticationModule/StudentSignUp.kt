/*
 * Runs the student sign-up screen: it prefills name and email from social-login extras, loads the
 * country list from the API, and then fills the gender and country spinners. Tapping Next runs the
 * field checks in a fixed order and shows only the first failure. When every check passes, it
 * posts the sign-up request, saves the returned user to preferences and opens the Dashboard.
 * countriesList and countriesListString are parallel lists, so one spinner position picks out both
 * a country's name and its id. The Next button stays disabled while a sign-up call is in flight.
 */
package app.education.researchpioneers.ui.activities.authenticationModule

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.DateSelectListener
import app.education.researchpioneers.models.CountryModel
import app.education.researchpioneers.models.UserModel
import app.education.researchpioneers.models.responseModels.CountryPojo
import app.education.researchpioneers.models.responseModels.SignUpPojo
import app.education.researchpioneers.ui.activities.common.Dashboard
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.DatePickerHelper
import app.education.researchpioneers.utils.Dialogs

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_student_sign_up.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentSignUp : BaseActivity(), DateSelectListener {

    /**
     * Created in onCreate with this activity as its listener, so each picked date arrives in
     * onDateSelected.
     */
    private var dateListener: DatePickerHelper? = null
    /**
     * Filled only in setSpinnerAdapters, which runs only after a non-empty country list loads, so
     * a failed country load also leaves the gender spinner empty.
     */
    private val genderList = arrayListOf<String>()
    /**
     * countriesListString[i] holds the name of countriesList[i], so a spinner position indexes
     * both lists.
     */
    private var countriesList = arrayListOf<CountryModel>()
    private var countriesListString = arrayListOf<String>()
    /**
     * These stay empty unless all four social extras arrive; socialId is sent to sign-up as it
     * stands, even when empty.
     */
    private var socialId = ""
    private var socialPic = ""
    private var socialName = ""
    private var socialEmail = ""

    /**
     * OVERRIDE METHODS
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_sign_up)

        if (intent != null){
            // Extras are taken only when all four are non-null; if any one is missing, none are
            // used.
            if (intent.getStringExtra("SOCIAL_ID") != null && intent.getStringExtra("SOCIAL_PIC") != null && intent.getStringExtra("SOCIAL_NAME") != null && intent.getStringExtra("SOCIAL_EMAIL") != null){
                socialId = intent.getStringExtra("SOCIAL_ID")!!
                socialPic = intent.getStringExtra("SOCIAL_PIC")!!
                socialName = intent.getStringExtra("SOCIAL_NAME")!!
                socialEmail = intent.getStringExtra("SOCIAL_EMAIL")!!

                if (socialName != ""){
                    etName.setText(socialName)
                }
                if (socialEmail != ""){
                    etEmail.setText(socialEmail)
                    // An email from the social account is locked against editing; an empty one
                    // leaves the field editable.
                    etEmail.isFocusableInTouchMode = false
                    etEmail.isFocusable = false
                }
            }
        }

        dateListener = DatePickerHelper(NO_MIN_CURRENT_MAX, mContext!!)
        dateListener!!.setOnDateSelectorListener(this)
        // Must be set before getAllCountries below, which shows the loader at once.
        loader = layoutLoader as ConstraintLayout
        decorateTextView()
        setUpClicks()

        // Countries are requested only here; without a connection both spinners stay empty, and
        // validation later stops at the gender check.
        if (checkInternetConnection()){
            getAllCountries()
        }
        else{
            showSnackBar( layoutLoader, getString(R.string.no_internet))
        }
    }

    /**
     * NETWORK CALL
     */
    private fun getAllCountries(){
        showLoader(Constants.LOADER_TYPE.NORMAL)
        // Stored in the shared call field.
        call = api!!.getAllCountriesAPI(API_USERNAME, API_PASSWORD, "getcountries")
        call?.enqueue(object : Callback<ResponseBody>{
            // A failure hides the loader and says so; the spinners stay empty.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideLoader(Constants.LOADER_TYPE.NORMAL)
                // A cancelled call ends quietly, with no dialog.
                if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
            }
            
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val gson = GsonBuilder().setLenient().create()
                    val jsonResponse = response.body()?.string()
                    // The body is parsed only on HTTP 200; any null in the pojo.result.response
                    // chain throws and lands in the catch below.
                    if (response.code() == 200){
                        val pojo = gson.fromJson<CountryPojo>(jsonResponse, object : TypeToken<CountryPojo>(){}.type)
                        countriesList.clear()
                        countriesList.addAll(pojo!!.result!!.response!!)

                        // An empty list leaves both spinners without adapters.
                        if (countriesList.size > 0){
                            countriesListString.clear()
                            for (mModel in countriesList){
                                countriesListString.add(mModel.name!!)
                            }

                            setSpinnerAdapters()
                        }
                    }
                    else{
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                }catch (e: Exception){
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }

                // Runs after the try/catch, so the loader is hidden on success, on a non-200 code
                // and on a parse error.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

        })
    }

    private fun setSpinnerAdapters(){
        // Gender entries are appended to genderList, which is the list validateData reads by
        // spinner position.
        val mArray = resources.getStringArray(R.array.gender)
        genderList.addAll(mArray)
        var adapter = ArrayAdapter(this, R.layout.spinner_text_view, genderList)
        adapter.setDropDownViewResource(R.layout.spinner_text_view_drop_down)
        spGender.adapter = adapter

        adapter = ArrayAdapter(this, R.layout.spinner_text_view, countriesListString)
        adapter.setDropDownViewResource(R.layout.spinner_text_view_drop_down)
        spCountryOfResidence.adapter = adapter
    }

    /**
     * SETUP CLICKS
     */
    private fun setUpClicks(){
        ivBack.setOnClickListener {
            onBackPressed()
        }

        fabNext.setOnClickListener {
            validateData()
        }

        etDob.setOnClickListener {
            dateListener!!.openDatePicker()
        }

        // Swallows touches while the loader is shown
        layoutLoader.setOnClickListener {  }
    }

    /**
     * DECORATE TEXT VIEW
     */
    private fun decorateTextView(){
        val spannableString = SpannableString(getString(R.string.major_if_applicable))
        // Colours characters 0 to 4 of the string; a string shorter than five characters would
        // make setSpan throw.
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext!!, R.color.colorPrimary)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvMessage.text = spannableString
        // LinkMovementMethod lets spans in the text react to taps, and the transparent highlight
        // hides the tap flash.
        tvMessage.movementMethod = LinkMovementMethod.getInstance()
        tvMessage.highlightColor = Color.TRANSPARENT
    }

    /**
     * VALIDATIONS
     */
    private fun validateData(){
        // Called on every Next tap before any field is read.
        registerFCM()
        val name = etName.text.toString()
        val email = etEmail.text.toString()
        val phone = etPhone.text.toString()
        val username = etUserName.text.toString()
        val password = etPassword.text.toString()
        val confirmPassword = etConfirmPassword.text.toString()
        val dob = etDob.text.toString()
        // getOrElse gives "" when the position is out of range, for example -1 on an empty
        // spinner, so the gender check below fails instead of throwing.
        val gender = genderList.getOrElse(spGender.selectedItemPosition) { "" }
        val country = countriesListString.getOrElse(spCountryOfResidence.selectedItemPosition) { "" }
        val nationality = etNationality.text.toString()
        val school = etSchoolUniversity.text.toString()
        val major = autoCompleteMajor.text.toString()

        // Checks run top to bottom, and only the first failing one shows a message.
        if (!Common.validateEditText(name)){
            showSnackBar( layoutLoader, getString(R.string.empty_name))
        }
        else if(!Common.validateEditText(email)){
            showSnackBar( layoutLoader, getString(R.string.empty_email))
        }
        else if(!Common.isValidEmail(email)){
            showSnackBar( layoutLoader, getString(R.string.invalid_email))
        }
        else if(!Common.validateEditText(phone)){
            showSnackBar( layoutLoader, getString(R.string.empty_phone))
        }
        else if(!Common.validatePhoneNumber(phone)){
            showSnackBar( layoutLoader, getString(R.string.invalid_phone_number))
        }
        else if(!Common.validateEditText(username)){
            showSnackBar( layoutLoader, getString(R.string.empty_username))
        }
        else if(!Common.validateEditText(password)){
            showSnackBar( layoutLoader, getString(R.string.empty_password))
        }
        else if (!Common.isValidPassword(password)){
            showSnackBar( layoutLoader, getString(R.string.invalid_password))
        }
        else if(password != confirmPassword){
            showSnackBar( layoutLoader, getString(R.string.invalid_confirm_password))
        }
        else if (!Common.validateEditText(dob)){
            showSnackBar( layoutLoader, getString(R.string.empty_dob))
        }
        else if (!Common.validateEditText(gender)){
            showSnackBar( layoutLoader, getString(R.string.empty_gender))
        }
        else if (!Common.validateEditText(country)){
            showSnackBar( layoutLoader, getString(R.string.empty_country_of_residence))
        }
        else if (!Common.validateEditText(nationality)){
            showSnackBar( layoutLoader, getString(R.string.empty_nationality))
        }
        else if (!Common.validateEditText(school)){
            showSnackBar( layoutLoader, getString(R.string.empty_school_university))
        }
        else if (!Common.validateEditText(sp!!.getString(SP_accessToken))){
            showSnackBar( layoutLoader, getString(R.string.token_generation_failure))
            registerFCM()
        }
        else{
            // Net work call
            if (checkInternetConnection()) {
                callSignUpAPI(name, email, phone, username, password, dob, gender, nationality, school, major)
            } else {
                showSnackBar( layoutLoader, getString(R.string.no_internet))
            }
        }
    }

    /**
     * CALL SIGN UP API
     */
    private fun callSignUpAPI(
        name: String, email: String, phone: String, username: String, password: String, dob: String,
        gender: String, nationality: String, school: String, major: String
    ){
        // Blocks repeat submits; every failure path below and resetAllData enable it again.
        fabNext.isEnabled = false
        showLoader(Constants.LOADER_TYPE.NORMAL)
        call = (
            api!!.studentSignUpAPI(
                API_USERNAME, API_PASSWORD,
                "signup",STUDENT, gender.toLowerCase(),
                name, phone, email, dob, username, password, school, nationality, major,
                countriesList[spCountryOfResidence.selectedItemPosition].id!!,
                socialId,
                ANDROID,
                Common.deviceId(mContext!!),
                sp!!.getString(SP_accessToken)
            )
        )
        // Both callbacks hide the loader and enable Next again, except on success, which leaves
        // the screen.
        call?.enqueue(object : Callback<ResponseBody>{
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                fabNext.isEnabled = true
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val gson = GsonBuilder().setLenient().create()
                    var jsonResponse = response.body()?.string()

                    if (response.code() == 200){
                        val resp = gson.fromJson<SignUpPojo>(jsonResponse, object : TypeToken<SignUpPojo>(){}.type)
                        // Success needs both HTTP 200 and a result responseCode of "200"; any
                        // other result shows the server's message.
                        if (resp.result!!.responseCode == "200"){
                            resetAllData()
                            showToast("${resp.result!!.responseMessage}")
                            val type = object : TypeToken<UserModel>() {}.type
                            sp!!.setString(SP_userType, STUDENT)
                            // The returned data is stored as UserModel JSON next to the user type
                            // and the logged-in flag, before the Dashboard opens.
                            sp!!.setString(SP_userModel, gson.toJson(resp.result!!.data, type))
                            sp!!.setBoolean(SP_isUserLoggedIn, true)
                            startActivity(Intent(mContext, Dashboard::class.java))
                            // Closes this activity and the ones below it in the task, so Back from
                            // the Dashboard does not return to sign-up.
                            finishAffinity()
                        }
                        else{
                            fabNext.isEnabled = true
                            Dialogs.alertDialogWithOk("${resp.result!!.responseMessage}", mContext!!)
                        }
                    }
                    else{
                        // A non-200 HTTP code shows a generic error and lets the user try again.
                        fabNext.isEnabled = true
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                }catch (e: Exception){
                    // Any exception in parsing, including a null result, is reported the same way
                    // as a bad HTTP code.
                    fabNext.isEnabled = true
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }

                // Hidden on every path that reaches here, including after the Dashboard starts.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

        })
    }

    /**
     * Called by DatePickerHelper; etDob is set only through this callback, not by typing.
     */
    override fun onDateSelected(date: String) {
        etDob.setText(date)
    }

    /**
     * Clears the text fields only; the spinner selections and the social fields keep their values.
     */
    fun resetAllData(){
        fabNext.isEnabled = true
        etName.text.clear()
        etEmail.text.clear()
        etPhone.text.clear()
        etUserName.text.clear()
        etPassword.text.clear()
        etConfirmPassword.text.clear()
        etDob.text.clear()
        etNationality.text.clear()
        etSchoolUniversity.text.clear()
        autoCompleteMajor.text.clear()
    }

    /** Hides the keyboard on every touch */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // currentFocus may be null when no view has focus; the touch is still passed on below.
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        return super.dispatchTouchEvent(ev)
    }
}
