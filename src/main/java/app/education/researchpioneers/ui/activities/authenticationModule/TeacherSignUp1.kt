/*
 * Runs the first step of teacher registration. It collects personal details, optionally prefilled
 * from social-login extras, checks them in a fixed order and passes them to TeacherSignUp2 as
 * intent extras. onCreate reads the extras, wires the date picker and clicks, then fetches
 * countries. A 200 response fills the country lists, and setSpinnerAdapters binds both spinners.
 * validateData reads countriesListString to validate and countriesList to send, at the same
 * spinner position, so the two lists must stay index-aligned.
 */
package app.education.researchpioneers.ui.activities.authenticationModule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter

import androidx.constraintlayout.widget.ConstraintLayout

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.DateSelectListener
import app.education.researchpioneers.models.CountryModel
import app.education.researchpioneers.models.responseModels.CountryPojo
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.DatePickerHelper
import app.education.researchpioneers.utils.Dialogs

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_teacher_sign_up1.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherSignUp1 : BaseActivity(), DateSelectListener {

    /**
     * Created in onCreate before setUpClicks, so the etDob click handler can use it with !!.
     */
    private var dateListener: DatePickerHelper? = null
    private var genderList: ArrayList<String> = ArrayList()
    /**
     * Parallel to countriesListString: index i there holds the name of countriesList[i], and one
     * spinner position indexes both lists.
     */
    private var countriesList: ArrayList<CountryModel> = ArrayList()
    private var countriesListString: ArrayList<String> = ArrayList()
    /**
     * The four social fields stay empty strings unless every one of the four extras is present.
     */
    private var socialId = ""
    private var socialName = ""
    private var socialPic = ""
    private var socialEmail = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_sign_up1)

        if (intent != null) {
            // If any one extra is null, none of them is copied and the form starts blank.
            if (intent.getStringExtra("SOCIAL_ID") != null && intent.getStringExtra(
                    "SOCIAL_PIC"
                ) != null && intent.getStringExtra(
                    "SOCIAL_NAME"
                ) != null && intent.getStringExtra(
                    "SOCIAL_EMAIL"
                ) != null
            ) {
                socialId = intent.getStringExtra("SOCIAL_ID")!!
                socialPic = intent.getStringExtra("SOCIAL_PIC")!!
                socialName = intent.getStringExtra("SOCIAL_NAME")!!
                socialEmail = intent.getStringExtra("SOCIAL_EMAIL")!!

                if (socialName != "") {
                    etName.setText(socialName)
                }
                if (socialEmail != "") {
                    etEmail.setText(socialEmail)
                    // The social account's email is shown but cannot be edited.
                    etEmail.isFocusableInTouchMode = false
                    etEmail.isFocusable = false
                }
            }
        }
        // The helper reports picks through onDateSelected, once this activity is registered as its
        // listener on the next line.
        dateListener = DatePickerHelper(NO_MIN_CURRENT_MAX, mContext!!)
        dateListener!!.setOnDateSelectorListener(this)

        // Must be assigned before getAllCountries calls showLoader.
        loader = layoutLoader as ConstraintLayout

        setUpClicks()

        // Offline, no adapters are set, so both spinners report position -1. getOrElse then turns
        // gender and country into "", and the form cannot pass validation until the activity is
        // reopened online.
        if (checkInternetConnection()) {
            getAllCountries()
        } else {
            showSnackBar(
                layoutLoader, getString(R.string.no_internet)
            )
        }
    }

    private fun getAllCountries() {
        showLoader(Constants.LOADER_TYPE.NORMAL)
        // The call is kept in the shared call field, and onFailure later checks whether it was
        // cancelled before alerting.
        call = api!!.getAllCountriesAPI(API_USERNAME, API_PASSWORD, "getcountries")
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    val gson = GsonBuilder().setLenient().create()
                    // string() consumes the body stream, so the text is read once here and reused
                    // below.
                    val json = response.body()?.string()

                    if (response.code() == 200) {
                        val type = object : TypeToken<CountryPojo>() {}.type
                        val country: CountryPojo =
                            gson.fromJson(json, type)

                        countriesList.clear()
                        // A null result or response makes !! throw, and the catch below turns that
                        // into the generic alert.
                        countriesList.addAll(country.result?.response!!)

                        // An empty country list leaves both spinners without adapters and shows no
                        // message.
                        if (countriesList.size > 0) {
                            countriesListString.clear()

                            for (i in 0 until countriesList.size) {
                                // Builds the display names in the same order, e.g.
                                // countriesList[2].name lands at countriesListString[2]; a null
                                // name throws into the catch.
                                countriesListString.add(countriesList[i].name!!)
                            }

                            setSpinnerAdapters()
                        }
                    } else {
                        Dialogs.alertDialogWithOk(
                            getString(R.string.something_went_wrong), mContext!!
                        )
                    }
                } catch (e: Exception) {
                    Dialogs.alertDialogWithOk(
                        getString(R.string.something_went_wrong), mContext!!
                    )
                    e.printStackTrace()
                }

                // Sits after try/catch, so the loader is hidden after both parsed and failed
                // responses.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A network failure hides the loader and says so; the spinners stay empty.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
                if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
            }
        })
    }

    private fun setSpinnerAdapters() {
        // Gender options appear only after countries load, and they are appended rather than
        // replacing what is there.
        genderList.addAll(resources.getStringArray(R.array.gender))

        // The same variable is reused for the country adapter; both adapters use the same row
        // layouts.
        var adapter = ArrayAdapter(this, R.layout.spinner_text_view, genderList)
        adapter.setDropDownViewResource(R.layout.spinner_text_view_drop_down)
        spGender.adapter = adapter

        adapter = ArrayAdapter(this, R.layout.spinner_text_view, countriesListString)
        adapter.setDropDownViewResource(R.layout.spinner_text_view_drop_down)
        spCountryOfResidence.adapter = adapter
    }

    private fun setUpClicks() {
        ivBack.setOnClickListener {
            onBackPressed()
        }

        fabNext.setOnClickListener {
            validateData()
        }

        etDob.setOnClickListener {
            dateListener!!.openDatePicker()
        }

        // Swallow clicks while the loader overlay is shown
        layoutLoader.setOnClickListener {  }
    }

    private fun validateData() {
        // Runs on every Next tap, before and regardless of the validation result.
        registerFCM()

        val _name = etName.text.toString()
        val _email = etEmail.text.toString()
        val _phone = etPhone.text.toString()
        val _username = etUserName.text.toString()
        val _password = etPassword.text.toString()
        val _confirmPassword = etConfirmPassword.text.toString()
        val _dob = etDob.text.toString()
        // A spinner without an adapter returns position -1, which getOrElse maps to "" so the
        // empty-gender rule fires.
        val _gender = genderList.getOrElse(spGender.selectedItemPosition) { "" }
        val _countryOfResidence = countriesListString.getOrElse(spCountryOfResidence.selectedItemPosition) { "" }
        val _nationality = etNationality.text.toString()

        // The first failing rule wins, so each tap shows one snackbar. For example, an empty email
        // reports empty_email, never invalid_email.
        when {
            !Common.validateEditText(_name) -> showSnackBar(
                layoutLoader, getString(R.string.empty_name)
            )
            !Common.validateEditText(_email) -> showSnackBar(
                layoutLoader, getString(R.string.empty_email)
            )
            !Common.isValidEmail(_email) -> showSnackBar(
                layoutLoader, getString(R.string.invalid_email)
            )
            !Common.validateEditText(_phone) -> showSnackBar(
                layoutLoader, getString(R.string.empty_phone)
            )
            !Common.validatePhoneNumber(_phone) -> showSnackBar(
                layoutLoader, getString(R.string.invalid_phone_number)
            )
            !Common.validateEditText(_username) -> showSnackBar(
                layoutLoader, getString(R.string.empty_username)
            )
            !Common.validateEditText(_password) -> showSnackBar(
                layoutLoader, getString(R.string.empty_password)
            )
            !Common.isValidPassword(_password) -> showSnackBar(
                layoutLoader, getString(R.string.invalid_password)
            )
            // Confirmation is compared only after the password has passed the format check.
            _password != _confirmPassword -> showSnackBar(
                layoutLoader, getString(R.string.invalid_confirm_password)
            )
            !Common.validateEditText(_dob) -> showSnackBar(
                layoutLoader, getString(R.string.empty_dob)
            )
            !Common.validateEditText(_gender) -> showSnackBar(
                layoutLoader, getString(R.string.empty_gender)
            )
            !Common.validateEditText(_countryOfResidence) -> showSnackBar(
                layoutLoader, getString(R.string.empty_country_of_residence)
            )
            !Common.validateEditText(_nationality) -> showSnackBar(
                layoutLoader, getString(R.string.empty_nationality)
            )
            else -> {
                if (checkInternetConnection()) {
                    // Index use is bounded here because a non-empty country name proves the
                    // position is valid in countriesListString, which has the same size as
                    // countriesList.
                    startActivity(
                        Intent(mContext, TeacherSignUp2::class.java)
                            .putExtra("NAME", _name)
                            .putExtra("EMAIL", _email)
                            .putExtra("PHONE", _phone)
                            .putExtra("USERNAME", _username)
                            .putExtra("PASSWORD", _password)
                            .putExtra("DOB", _dob)
                            .putExtra("GENDER", _gender)
                            .putExtra("COUNTRY", countriesList[spCountryOfResidence.selectedItemPosition])
                            .putExtra("NATIONALITY", _nationality)
                            .putExtra("SOCIAL_ID", socialId)
                            .putExtra("SOCIAL_PIC", socialPic)
                    )
                } else {
                    showSnackBar(
                        layoutLoader, getString(R.string.no_internet)
                    )
                }
            }
        }
    }

    /**
     * Writes the helper's date string into the field unchanged; validateData only checks that it
     * is non-empty.
     */
    override fun onDateSelected(date: String) {
        etDob.setText(date)
    }

    /**
     * Runs on every touch event, including moves, and hides the keyboard for whichever view has
     * focus.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        // Passes the event on so taps still reach their views after the keyboard is hidden.
        return super.dispatchTouchEvent(ev)
    }
}
