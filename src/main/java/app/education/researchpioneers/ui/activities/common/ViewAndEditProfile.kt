/*
 * Shows the signed-in user's profile, loaded from shared preferences, and lets the user switch to
 * an edit mode, save changes or upload a new profile picture. onCreate fetches the country list
 * first. When it arrives, setSpinnerAdapters fills the gender and country spinners and calls
 * setDataInViews, which fills every field and shows either the student or the teacher layout. The
 * edit menu item calls makeEditTextsEditable, which restyles the fields and flips isFocusable;
 * Save runs validateData, which posts a student or teacher update. A successful reply overwrites
 * the stored user model, rebuilds the views and returns to view mode, while a TextWatcher keeps
 * the country code in front of both rate fields.
 */
package app.education.researchpioneers.ui.activities.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.education.researchpioneers.R
import app.education.researchpioneers.core.ImageChooserHelperActivity
import app.education.researchpioneers.interfaces.Constants.LOADER_TYPE
import app.education.researchpioneers.interfaces.DateSelectListener
import app.education.researchpioneers.interfaces.ImageSelectorListener
import app.education.researchpioneers.models.CountryModel
import app.education.researchpioneers.models.UserModel
import app.education.researchpioneers.models.responseModels.CountryPojo
import app.education.researchpioneers.models.responseModels.LoginPojo
import app.education.researchpioneers.ui.activities.authenticationModule.SelectTeachingSubjects
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.DatePickerHelper
import app.education.researchpioneers.utils.Dialogs

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.File

import kotlinx.android.synthetic.main.activity_view_and_edit_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One activity acts as its own listener for several things: date picks, the image chooser's
 * returned file, typing in the two rate fields, country spinner selection and the assignments
 * checkbox.
 */
class ViewAndEditProfile : ImageChooserHelperActivity(), DateSelectListener,
    ImageSelectorListener, TextWatcher, AdapterView.OnItemSelectedListener,CompoundButton.OnCheckedChangeListener {

    /**
     * Sent to the teacher update as "1" or "0". Only onCheckedChanged sets it, and that fires when
     * setDataInViews sets the checkbox from the stored model.
     */
    private var availableForMakingAssignments:Boolean = false
    /**
     * True while the screen is in edit mode. The styling helpers read it before
     * makeEditTextsEditable flips it, so they see false when edit mode is being switched on.
     */
    private var isFocusable: Boolean = false
    /**
     * Created in onCreate; the chosen date comes back through onDateSelected.
     */
    private var dateListener: DatePickerHelper? = null
    /**
     * Country whose sortname is used as the prefix of both rate fields. It is set from the stored
     * country id in setDataInViews and from the spinner in onItemSelected.
     */
    private var country: CountryModel? = null
    /**
     * The teacher's subjects split into items; these back the autocomplete suggestions on the
     * major field.
     */
    private val selectedSubjects = ArrayList<String>()
    private val genderList = ArrayList<String>()
    /**
     * Parallel to countriesListString: entry i there is the name of entry i here, so one spinner
     * position indexes both.
     */
    private var countriesList = ArrayList<CountryModel>()
    private var countriesListString = ArrayList<String>()
    /**
     * Reloaded from shared preferences in setDataInViews and onResume; the rate fields and the CV
     * links read from it.
     */
    private var userModel: UserModel? = null
    private var adapter: ArrayAdapter<String>? = null
    private var profilePicFile:File? = null


    /**
     * Must run after both genderList and countriesList are filled, which is why only
     * setSpinnerAdapters and the return to view mode call it. Each stored field is read with !!,
     * so a null field throws here.
     */
    private fun setDataInViews() {

        userModel = Common.getUserModelFromSharedPreference(sp!!)

        tvName.text = userModel!!.name!!.toString()
        etUsernameValue.setText(userModel!!.username!!.toString())
        etEmailValue.setText(userModel!!.email!!.toString())
        etNationalityValue.setText(userModel!!.nationality!!.toString())
        tvDOBValue.text = userModel!!.dob!!.toString()
        etSchoolUniversityValue.setText(userModel!!.institution!!.toString())
        etMajorSubjectValue.setText(userModel!!.major!!.toString())
        etPhoneValue.setText(userModel!!.phone!!.toString())
        etDescription.setText(userModel!!.description!!.toString())
        ivUserPic.setImageURI(Uri.parse(userModel!!.profileImage!!.toString()).toString())

        // Gender is matched without regard to case, so a stored "male" selects "Male". If more
        // than one entry matches, the last one wins.
        for(item in 0 until genderList.size){
            if(genderList[item].equals(userModel!!.sex!!.toString(),true)){
                spGenderValue.setSelection(item)
            }
        }
        // The stored country is a string that is converted with toInt and compared with each
        // country id. A match both moves the spinner and sets country, which the teacher branch
        // below needs for the rate prefix.
        for(item in 0 until countriesList.size){
            if(countriesList[item].id==userModel!!.country!!.toInt()){
                spCountryOfResidence.setSelection(item)
                country = countriesList[item]
            }
        }
        // The fields shown depend on the stored user type. Only the STUDENT and TEACHER values
        // change visibility; any other value keeps the layout defaults.
        if(sp!!.getString(SP_userType)==STUDENT){
            etSchoolUniversityValue!!.visibility = View.VISIBLE
            tvSchoolUniversityText!!.visibility = View.VISIBLE

            etHourlyRate!!.visibility = View.GONE
            tvHourlyRate!!.visibility = View.GONE

            tvAssignmentRate!!.visibility = View.GONE
            etAssignmentRate!!.visibility = View.GONE

            tvTeachingSubjects!!.visibility = View.GONE
            etTeachingSubjects!!.visibility = View.GONE

            tvDescriptionText!!.visibility = View.GONE
            etDescription!!.visibility = View.GONE

            cbAssignments.visibility = View.GONE

            tvCV.visibility = View.GONE
            tvCVClickToSee.visibility = View.GONE

        }else if(sp!!.getString(SP_userType)==TEACHER){
            etSchoolUniversityValue!!.visibility = View.GONE
            tvSchoolUniversityText!!.visibility = View.GONE

            tvDescriptionText!!.visibility = View.VISIBLE
            etDescription!!.visibility = View.VISIBLE

            etHourlyRate!!.visibility = View.VISIBLE
            tvHourlyRate!!.visibility = View.VISIBLE

            tvTeachingSubjects!!.visibility = View.VISIBLE
            etTeachingSubjects!!.visibility = View.VISIBLE

            tvAssignmentRate!!.visibility = View.VISIBLE
            etAssignmentRate!!.visibility = View.VISIBLE

            tvCV.visibility = View.VISIBLE
            tvCVClickToSee.visibility = View.VISIBLE

            // The rate is shown behind the upper-cased country code and a space, for example
            // sortname "in" and rate 500 give "IN 500". validateData strips this prefix again
            // before sending.
            etHourlyRate.setText("${country!!.sortname!!.toUpperCase()} ${userModel!!.hourlyRate!!.toString()}")
            etAssignmentRate.setText("${country!!.sortname!!.toUpperCase()} ${userModel!!.assignmentRate!!.toString()}")
            etTeachingSubjects.setText(userModel!!.subjects!!.toString())
            selectedSubjects.clear()
            // For example "Physics, Chemistry" becomes ["Physics", "Chemistry"]. With threshold 1,
            // suggestions appear after one typed character.
            selectedSubjects.addAll(userModel!!.subjects!!.toString().split(", "))
            adapter= ArrayAdapter(this, android.R.layout.select_dialog_item,selectedSubjects)
            etMajorSubjectValue.threshold = 1
            etMajorSubjectValue.setAdapter(adapter)
            // The watchers are attached only after the rates have been written, so filling the
            // fields does not run afterTextChanged.
            etHourlyRate.addTextChangedListener(this)
            etAssignmentRate.addTextChangedListener(this)
            cbAssignments.visibility = View.VISIBLE
            // The stored flag "1" means checked; any other value leaves the box unchecked.
            cbAssignments.isChecked = userModel!!.availabilityAssignment=="1"
        }

    }

    /**
     * Builds the spinner adapters over genderList and countriesListString, and then fills the
     * views. It runs after the countries load and again after each successful save.
     */
    private fun setSpinnerAdapters() {
        genderList.clear()
        genderList.addAll(resources.getStringArray(R.array.gender))
        val genderAdapter = ArrayAdapter(
            this, R.layout.spinner_text_view_small,
            genderList
        )

        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val countryAdapter = ArrayAdapter(
            this, R.layout.spinner_text_view_center,
            countriesListString
        )

        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        spGenderValue.adapter = genderAdapter
        // Both spinners start disabled for view mode; editableSpinner enables them when edit mode
        // is switched on.
        spGenderValue.isEnabled = false
        spCountryOfResidence.adapter = countryAdapter
        spCountryOfResidence.isEnabled = false
        // Selections made by setDataInViews also reach onItemSelected, which rewrites the rate
        // fields with the matching country code.
        spCountryOfResidence.onItemSelectedListener = this
        setDataInViews()
    }

    /**
     * The checkbox is the only button registered with this listener, and it simply mirrors its
     * state into availableForMakingAssignments.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(buttonView){
            cbAssignments->{
                availableForMakingAssignments = isChecked
            }
        }
    }

    /**
     * Rewrites both rate fields with the new country code and the stored rates, so any rate typed
     * but not yet saved is replaced. The watchers are removed first so afterTextChanged does not
     * reformat text that is already formatted, for example changing from "IN" to "US" gives "US
     * 500".
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        country = countriesList[position]
        etHourlyRate.removeTextChangedListener(this)
        etAssignmentRate.removeTextChangedListener(this)
        etHourlyRate.setText("${country!!.sortname!!.toUpperCase()} ${userModel!!.hourlyRate!!.toString()}")
        etAssignmentRate.setText("${country!!.sortname!!.toUpperCase()} ${userModel!!.assignmentRate!!.toString()}")
        etHourlyRate.addTextChangedListener(this)
        etAssignmentRate.addTextChangedListener(this)
    }

    /**
     * Required by the listener interface; an empty selection leaves country as it was.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Not implemented
    }

    /**
     * Refreshes only the in-memory model, for example after returning from the PDF screen. The
     * views are not redrawn here.
     */
    override fun onResume() {
        super.onResume()
        userModel = Common.getUserModelFromSharedPreference(sp!!)
    }

    /**
     * The layout must be set before any view is touched. The data itself appears only once the
     * countries have loaded; with no connection, the spinners stay empty and setDataInViews never
     * runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_and_edit_profile)
        // The date-picker limit constant and the image chooser's SQUARE mode below are used as
        // they stand; their meaning is defined in the base class.
        dateListener = DatePickerHelper(NO_MIN_CURRENT_MAX, mContext!!)
        dateListener!!.setOnDateSelectorListener(this)
        loader = layoutLoader
        Common.setToolbarWithBackAndTitle(
            mContext!!,
            toolbar,
            "Profile",
            true
        )
        setUpClicks()
        setImageChooserListener(
            this,
            SQUARE
        )
        if (checkInternetConnection()) {
            getAllCountries()
        } else {
            showSnackBar(layoutLoader, getString(R.string.no_internet))
        }
    }

    /**
     * Fetches every country and, on success, fills the two parallel lists and builds the spinners.
     * A network failure only hides the loader, and an empty list leaves the spinners unbuilt.
     */
    private fun getAllCountries() {
        showLoader(LOADER_TYPE.NORMAL)
        call = api!!.getAllCountriesAPI(
            API_USERNAME,
            API_PASSWORD,
            "getcountries"
        )
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideLoader(LOADER_TYPE.NORMAL)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // A lenient Gson is used for every response on this screen.
                    val gson = GsonBuilder().setLenient().create()
                    val s = response.body()?.string()
                    if (response.code() == 200) {
                        val responseModel: CountryPojo = gson.fromJson(s, object : TypeToken<CountryPojo>() {}.type)
                        countriesList.clear()
                        // A null result or list throws here and is caught below, which shows the
                        // generic error dialog.
                        countriesList.addAll(responseModel.result!!.response!!)
                        if (countriesList.size > 0) {
                            countriesListString.clear()
                            countriesList.forEach {
                                countriesListString.add(it.name!!)
                            }


                            setSpinnerAdapters()
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                } catch (e: Exception) {
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }
                // Runs after success, error and caught exception alike, so the loader is always
                // hidden once a response arrives.
                hideLoader(LOADER_TYPE.NORMAL)
            }
        })


    }


    /**
     * Connects the static click handlers. The ones that depend on edit mode (the subjects field,
     * the add-subject button and the photo) are set in makeEditTextsEditable.
     */
    private fun setUpClicks() {
        // Tapping the date text or the calendar icon opens the same picker. The icon is visible
        // only in edit mode.
        tvDOBValue.setOnClickListener {
            dateListener!!.openDatePicker()
        }

        ivCalender.setOnClickListener {
            dateListener!!.openDatePicker()
        }

        // Both CV views open the stored CV URL in OpenPDF with the edit flag set.
        tvCVClickToSee.setOnClickListener {
            startActivity(Intent(mContext,OpenPDF::class.java).putExtra("PDF_URL",userModel!!.cv!!.toString()).putExtra("EDIT_PDF",true))
        }
        tvCV.setOnClickListener {
            startActivity(Intent(mContext,OpenPDF::class.java).putExtra("PDF_URL",userModel!!.cv!!.toString()).putExtra("EDIT_PDF",true))
        }

        btSave.setOnClickListener {
            validateData()
        }
        // Registered before the countries load, so the later isChecked assignment in
        // setDataInViews reaches onCheckedChanged.
        cbAssignments.setOnCheckedChangeListener(this)
    }

    /**
     * Reads the form and stops at the first empty required field with a snackbar, so the order of
     * the checks decides which message is shown. It sends a request only when every check passes
     * and a connection exists.
     */
    private fun validateData() {
        val dob = tvDOBValue.text.toString()
        // Gender and country are read by spinner position into the parallel lists. Before the
        // countries load, the spinners are empty and both read as empty.
        val gender = genderList.getOrElse(spGenderValue.selectedItemPosition) { "" }
        val countryOfResidence = countriesListString.getOrElse(spCountryOfResidence.selectedItemPosition) { "" }
        val nationality = etNationalityValue.text.toString()
        val schoolUniversity = etSchoolUniversityValue.text.toString()
        val major = etMajorSubjectValue.text.toString()
        // Students must fill the date of birth, gender, country, nationality and school; the major
        // is sent but not required.
        if (sp!!.getString(SP_userType) == STUDENT) {
            if (!Common.validateEditText(dob)) {
                showSnackBar(layoutLoader, getString(R.string.empty_dob))
            } else if (!Common.validateEditText(gender)) {
                showSnackBar(layoutLoader, getString(R.string.empty_gender))
            } else if (!Common.validateEditText(countryOfResidence)) {
                showSnackBar(layoutLoader, getString(R.string.empty_country_of_residence))
            } else if (!Common.validateEditText(nationality)) {
                showSnackBar(layoutLoader, getString(R.string.empty_nationality))
            } else if (!Common.validateEditText(schoolUniversity)) {
                showSnackBar(layoutLoader, getString(R.string.empty_school_university))
            } else {
                if (checkInternetConnection()) {
                    callStudentEditProfileAPI(dob, gender, nationality, schoolUniversity, major)
                } else {
                    showSnackBar(layoutLoader, getString(R.string.no_internet))
                }
            }
        } else {
            // Teachers skip the school check because that field is hidden for them. Instead they
            // must fill subjects, major and both rates.
            val subjectsTaught = etTeachingSubjects.text.toString()
            // The rate fields start with the country code and a space
            var hourlyRate = ""
            // With sortname "in", the prefix "IN " is 3 characters, so "IN 500" gives "500". A
            // field holding only "IN " is not longer than 3, so the rate stays empty and fails
            // validation.
            if (country != null && etHourlyRate.text.toString().length>country!!.sortname!!.length+1) {
                hourlyRate = etHourlyRate.text.toString().substring(country!!.sortname!!.length + 1, etHourlyRate.text.toString().length)
            }
            var assignmentRate = ""
            if (country != null && etAssignmentRate.text.toString().length>country!!.sortname!!.length+1) {
                assignmentRate = etAssignmentRate.text.toString().substring(country!!.sortname!!.length + 1, etAssignmentRate.text.toString().length)
            }
            val shortDescription = etDescription.text.toString()
            if (!Common.validateEditText(dob)) {
                showSnackBar(layoutLoader, getString(R.string.empty_dob))
            } else if (!Common.validateEditText(gender)) {
                showSnackBar(layoutLoader, getString(R.string.empty_gender))
            } else if (!Common.validateEditText(countryOfResidence)) {
                showSnackBar(layoutLoader, getString(R.string.empty_country_of_residence))
            } else if (!Common.validateEditText(nationality)) {
                showSnackBar(layoutLoader, getString(R.string.empty_nationality))
            } else if (!Common.validateEditText(subjectsTaught)) {
                showSnackBar(layoutLoader, getString(R.string.empty_teaching_subjects))
            } else if (!Common.validateEditText(major)) {
                showSnackBar(layoutLoader, getString(R.string.empty_major))
            } else if (!Common.validateEditText(hourlyRate)) {
                showSnackBar(layoutLoader, getString(R.string.empty_hourly_rate))
            } else if (!Common.validateEditText(assignmentRate)) {
                showSnackBar(layoutLoader, getString(R.string.empty_assignment_rate))
            } else {
                if (checkInternetConnection()) {
                    callTeacherEditProfileAPI(
                        dob,
                        gender,
                        nationality,
                        schoolUniversity,
                        major,
                        subjectsTaught,
                        hourlyRate,
                        assignmentRate,
                        shortDescription
                    )
                } else {
                    showSnackBar(layoutLoader, getString(R.string.no_internet))
                }
            }
        }
    }

    /**
     * Posts the student fields along with the stored user id and type. The country id is read from
     * countriesList at the spinner's current position.
     */
    private fun callStudentEditProfileAPI(
        dob: String,
        gender: String,
        nationality: String,
        schoolUniversity: String,
        major: String
    ) {

        // Save stays disabled while the request is running; every callback path enables it again.
        btSave.isEnabled = false
        showLoader(LOADER_TYPE.NORMAL)
        call = api!!.studentEditProfileAPI(
            API_USERNAME,
            API_PASSWORD,
            "updateprofile",
            Common.getUserModelFromSharedPreference(sp!!).id!!.toInt(),
            sp!!.getString(SP_userType),
            gender.toLowerCase(),
            dob,
            schoolUniversity,
            nationality,
            major,
            countriesList[spCountryOfResidence.selectedItemPosition].id!!
        )
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                btSave.isEnabled = true
                hideLoader(LOADER_TYPE.NORMAL)

            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                try {
                    btSave.isEnabled = true

                    val gson = GsonBuilder().setLenient().create()
                    val s = response.body()?.string()
                    if (response.code() == 200) {
                        // The body carries its own responseCode, which is checked separately from
                        // the HTTP status.
                        val responseModel: LoginPojo = gson.fromJson(s, object : TypeToken<LoginPojo>() {}.type)
                        if (responseModel.result!!.responseCode == "200") {
                            // On success the server's error field holds a message, which is shown
                            // as a toast.
                            showToast(responseModel.result!!.error.toString())
                            val type = object : TypeToken<UserModel>() {}.type
                            // Later reads through Common.getUserModelFromSharedPreference,
                            // including setDataInViews, see the user type, model and login flag
                            // returned by the server.
                            sp!!.setString(
                                SP_userType,
                                responseModel.result!!.userType.toString()
                            )
                            sp!!.setString(
                                SP_userModel,
                                gson.toJson(responseModel.result!!.response, type)
                            )

                            sp!!.setBoolean(SP_isUserLoggedIn, true)
                            Log.e("USER_MODEL: ",responseModel.result!!.response!!.toString())

                            // Rebuilds the spinners and views from the new stored model. Because
                            // isFocusable is still true, makeEditTextsEditable then switches the
                            // screen back to view mode.
                            setSpinnerAdapters()
                            makeEditTextsEditable()


                        } else {
                            Dialogs.alertDialogWithOk(responseModel.result!!.error.toString(), mContext!!)
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }




                } catch (e: Exception) {
                    btSave.isEnabled = true

                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }

                hideLoader(LOADER_TYPE.NORMAL)
            }

        })

    }


    /**
     * Same flow as the student update, with the teacher-only fields added: subjects, both stripped
     * rates, the assignment flag as "1" or "0" and the description.
     */
    private fun callTeacherEditProfileAPI(
        dob: String,
        gender: String,
        nationality: String,
        schoolUniversity: String,
        major: String,
        subjects: String,
        hourlyRate: String,
        assignmentRate: String,
        shortDescription: String
    ) {

        btSave.isEnabled = false
        showLoader(LOADER_TYPE.NORMAL)
        call = api!!.teacherEditProfileAPI(
            API_USERNAME,
            API_PASSWORD,
            "updateprofile",
            Common.getUserModelFromSharedPreference(sp!!).id!!.toInt(),
            sp!!.getString(SP_userType),
            gender.toLowerCase(),
            dob,
            schoolUniversity,
            nationality,
            major,
            countriesList[spCountryOfResidence.selectedItemPosition].id!!,
            subjects,
            hourlyRate,
            assignmentRate,
            if(availableForMakingAssignments) "1" else "0",
            shortDescription
        )
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                btSave.isEnabled = true
                hideLoader(LOADER_TYPE.NORMAL)

            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                try {
                    btSave.isEnabled = true

                    val gson = GsonBuilder().setLenient().create()
                    val s = response.body()?.string()
                    if (response.code() == 200) {
                        val responseModel: LoginPojo = gson.fromJson(s, object : TypeToken<LoginPojo>() {}.type)
                        if (responseModel.result!!.responseCode == "200") {
                            showToast(responseModel.result!!.error.toString())
                            val type = object : TypeToken<UserModel>() {}.type
                            sp!!.setString(
                                SP_userType,
                                responseModel.result!!.userType.toString()
                            )
                            sp!!.setString(
                                SP_userModel,
                                gson.toJson(responseModel.result!!.response, type)
                            )

                            sp!!.setBoolean(SP_isUserLoggedIn, true)
                            Log.e("USER_MODEL: ",responseModel.result!!.response!!.toString())
                            setSpinnerAdapters()
                            makeEditTextsEditable()


                        } else {
                            Dialogs.alertDialogWithOk(responseModel.result!!.error.toString(), mContext!!)
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }




                } catch (e: Exception) {
                    btSave.isEnabled = true

                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }

                hideLoader(LOADER_TYPE.NORMAL)
            }

        })
    }

    /**
     * The subject picker returns a single comma-and-space separated string. It replaces the
     * subjects field and rebuilds the major suggestions just as setDataInViews does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_PICK_SUBJECTS && resultCode == Activity.RESULT_OK && data != null) {
            val subjects = data.getStringExtra("SELECTED_SUBJECTS")
            etTeachingSubjects.setText(subjects.toString())
            selectedSubjects.clear()
            selectedSubjects.addAll(subjects.toString().split(", "))
            adapter= ArrayAdapter(this, android.R.layout.select_dialog_item,selectedSubjects)
            etMajorSubjectValue.threshold = 1
            etMajorSubjectValue.setAdapter(adapter)
        }
    }

    /**
     * The home button goes back and finishes; the edit item switches between view and edit mode.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                finish()
                true
            }
            R.id.miEdit -> {
                makeEditTextsEditable()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }


    // Toggles between view mode and edit mode
    private fun makeEditTextsEditable() {
        // Each helper styles its view from the value of isFocusable before the flip at the end, so
        // false here means edit mode is being switched on.
        editableEditText(etNationalityValue)
        editableEditText(etSchoolUniversityValue)
        editableEditText(etMajorSubjectValue)
        editableEditText(etDescription)
        editableEditText(etHourlyRate)
        editableEditText(etAssignmentRate)
        editableTeachingSubjects(etTeachingSubjects)
        editableTextView(tvDOBValue)
        editableSpinner(spGenderValue)
        editableSpinner(spCountryOfResidence)
        // The save button, calendar icon and spinner arrows are shown only when entering edit
        // mode; the last line states the same rule inverted.
        btSave.visibility = if (!isFocusable) View.VISIBLE else View.GONE
        ivCalender.visibility = if (!isFocusable) View.VISIBLE else View.GONE
        ivSpinnerGender.visibility = if (!isFocusable) View.VISIBLE else View.GONE
        ivSpinnerCountry.visibility = if (isFocusable) View.GONE else View.VISIBLE

        // Only non-student users get the add-subject button.
        if(sp!!.getString(SP_userType)!= STUDENT){
            if(!isFocusable){
                ivAddSubject.show()
            }else{
                ivAddSubject.hide()
            }
        }



        // The menu is rebuilt so that onCreateOptionsMenu can swap the edit icon to match the
        // mode.
        invalidateOptionsMenu()

        // The assignments checkbox can be changed only in edit mode.
        cbAssignments.isEnabled = !isFocusable

        isFocusable = !isFocusable
        // In edit mode the subjects field and the add button open the subject picker with the
        // current text preselected, and the photo starts the permission check for the image
        // chooser. Otherwise these views get empty listeners, so taps do nothing.
        if(isFocusable){
            etTeachingSubjects.setOnClickListener {
                startActivityForResult(Intent(mContext,SelectTeachingSubjects::class.java).putExtra("PRE_SELECTED_SUBJECTS",etTeachingSubjects.text.toString()),RC_PICK_SUBJECTS)
            }
            ivAddSubject.setOnClickListener {
                startActivityForResult(Intent(mContext,SelectTeachingSubjects::class.java).putExtra("PRE_SELECTED_SUBJECTS",etTeachingSubjects.text.toString()),RC_PICK_SUBJECTS)
            }
            ivUserPic.setOnClickListener {
                checkPermissions()
            }
        }else{
            etTeachingSubjects.setOnClickListener{ }
            ivAddSubject.setOnClickListener {  }
            ivUserPic.setOnClickListener {  }
        }

        // Leaving edit mode reloads the fields from shared preferences, so edits that were not
        // saved are discarded.
        if(!isFocusable){
            setDataInViews()

        }

    }

    /**
     * In edit mode the spinner is enabled and gets a bordered background with 5sdp padding; in
     * view mode it is disabled with no background and no padding.
     */
    private fun editableSpinner(spinner: Spinner) {
        spinner.isEnabled = !isFocusable
        spinner.background =
            if (!isFocusable) ContextCompat.getDrawable(mContext!!, R.drawable.custom_drawable_blue_border_off_white) else null
        val px = resources.getDimension(R.dimen._5sdp).toInt()
        spinner.setPadding(if (!isFocusable) px else 0, if (!isFocusable) px else 0, if (!isFocusable) px else 0, if (!isFocusable) px else 0)
    }

    /**
     * Same styling for a TextView; enabling it lets taps on the date text open the picker.
     */
    private fun editableTextView(textView: TextView) {
        textView.isEnabled = !isFocusable
        textView.background =
            if (!isFocusable) ContextCompat.getDrawable(mContext!!, R.drawable.custom_drawable_blue_border_off_white) else null
        val px = resources.getDimension(R.dimen._5sdp).toInt()
        textView.setPadding(if (!isFocusable) px else 0, if (!isFocusable) px else 0, if (!isFocusable) px else 0, if (!isFocusable) px else 0)
    }
    /**
     * EditTexts are toggled through focusability rather than isEnabled, so in view mode they still
     * show their text normally but cannot be typed into.
     */
    private fun editableEditText(editText: EditText) {
        editText.isFocusableInTouchMode = !isFocusable
        editText.isFocusable = !isFocusable
        editText.background =
            if (!isFocusable) ContextCompat.getDrawable(mContext!!, R.drawable.custom_drawable_blue_border_off_white) else null
        val px = resources.getDimension(R.dimen._5sdp).toInt()
        editText.setPadding(if (!isFocusable) px else 0, if (!isFocusable) px else 0, if (!isFocusable) px else 0, if (!isFocusable) px else 0)

    }
    /**
     * Only the look changes, with 8sdp padding. The subjects field is never made focusable, so it
     * changes only through the subject picker.
     */
    private fun editableTeachingSubjects(editText: EditText) {
        editText.background =
            if (!isFocusable) ContextCompat.getDrawable(mContext!!, R.drawable.custom_drawable_blue_border_off_white) else null
        val px = resources.getDimension(R.dimen._8sdp).toInt()
        editText.setPadding(if (!isFocusable) px else 0, if (!isFocusable) px else 0, if (!isFocusable) px else 0, if (!isFocusable) px else 0)

    }

    /**
     * The picked date is shown as given; validateData reads it back from this view.
     */
    override fun onDateSelected(date: String) {
        tvDOBValue.text = date
    }

    /**
     * The icon shows a cross while isFocusable is true (edit mode) and the edit icon otherwise.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater!!.inflate(R.menu.menu_edit, menu)
        menu.findItem(R.id.miEdit).icon =
            if (isFocusable) ContextCompat.getDrawable(mContext!!, R.drawable.custom_drawable_cross_white) else ContextCompat.getDrawable(mContext!!, R.drawable.custom_drawable_edit)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Unused callbacks required by TextWatcher; all the work happens in afterTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    // Keeps the upper-case country code in front of the rate being typed
    override fun afterTextChanged(s: Editable?) {
        // One watcher serves both rate fields, and it tells them apart by comparing the changed
        // text with each field's text. If both fields hold identical text, the hourly branch
        // handles it.
        if(s.toString()==etHourlyRate.editableText.toString()){
            // Everything after the code and the space is kept as the rate. With code "in", "IN 50"
            // keeps "50", and deleting into the prefix ("IN") gives "". So the rewrite below
            // restores "IN " and the prefix cannot be removed.
            var rate = if(s.toString().length>country!!.sortname!!.length+1) s.toString().substring(country!!.sortname!!.length+1,s.toString().length) else ""
            // A lone space, for example from "IN  " (two spaces), is dropped so that only one
            // space separates the code from the rate.
            if(rate==" "){
                rate = ""
            }
            // The watcher is removed while the text is rewritten, because setText would call
            // afterTextChanged again. Moving the cursor to the end keeps typing after the rate.
            etHourlyRate.removeTextChangedListener(this)
            etHourlyRate.text.clear()
            etHourlyRate.setText("${country!!.sortname!!.toUpperCase()} $rate")
            etHourlyRate.setSelection(etHourlyRate.text.length)
            etHourlyRate.addTextChangedListener(this)
        }else if(s.toString()==etAssignmentRate.editableText.toString()){
            var rate = if(s.toString().length>country!!.sortname!!.length+1) s.toString().substring(country!!.sortname!!.length+1,s.toString().length) else ""
            if(rate==" "){
                rate = ""
            }
            etAssignmentRate.removeTextChangedListener(this)
            etAssignmentRate.text.clear()
            etAssignmentRate.setText("${country!!.sortname!!.toUpperCase()} $rate")
            etAssignmentRate.setSelection(etAssignmentRate.text.length)
            etAssignmentRate.addTextChangedListener(this)
        }
    }

    /**
     * Called by the image chooser with the picked file, and uploads it at once as a multipart
     * form. Every text field is wrapped by Common.getRequestBodyOfString, and the image goes in
     * the "profile_image" part.
     */
    override fun onFileReturned(file: File) {
        profilePicFile = file
        if (profilePicFile != null) {
            if (checkInternetConnection()) {
                showLoader(LOADER_TYPE.NORMAL)
                val MEDIA_TYPE = MediaType.parse("multipart/form-data")
                val requestFile = RequestBody.create(MEDIA_TYPE, profilePicFile!!)
                val filePart = MultipartBody.Part.createFormData(
                    "profile_image",
                    profilePicFile!!.name,
                    requestFile
                )
                call = api!!.changeProfilePicAPI(
                    Common.getRequestBodyOfString(API_USERNAME),
                    Common.getRequestBodyOfString(API_PASSWORD),
                    Common.getRequestBodyOfString("editdp"),
                    Common.getRequestBodyOfString(Common.getUserModelFromSharedPreference(sp!!).id!!.toString()),
                    Common.getRequestBodyOfString(sp!!.getString(
                        SP_userType
                    )),
                    filePart
                )

                call?.enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        hideLoader(LOADER_TYPE.NORMAL)
                        // A cancelled call shows no error dialog; any other failure does.
                        if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }

                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        try {

                            val gson = GsonBuilder().setLenient().create()
                            val s = response.body()?.string()
                            if (response.code() == 200) {
                                val responseModel: LoginPojo =
                                    gson.fromJson(s, object : TypeToken<LoginPojo>() {}.type)
                                if (responseModel.result!!.responseCode ==
                                    "200"
                                ) {
                                    // On success the local file is shown rather than an image from
                                    // the server, and the returned user model replaces the stored
                                    // one.
                                    ivUserPic.setImageURI(Uri.fromFile(file).toString())

                                    val type = object : TypeToken<UserModel>() {}.type
                                    sp!!.setString(
                                        SP_userType,
                                        responseModel.result!!.userType.toString()
                                    )
                                    sp!!.setString(
                                        SP_userModel,
                                        gson.toJson(responseModel.result!!.response, type)
                                    )

                                    sp!!.setBoolean(SP_isUserLoggedIn, true)
                                    Log.e("USER_MODEL: ",responseModel.result!!.response!!.toString())
                                } else {
                                    Dialogs.alertDialogWithOk(
                                        responseModel.result!!.error.toString(),
                                        mContext!!
                                    )
                                }
                            } else {
                                Dialogs.alertDialogWithOk(
                                    getString(R.string.something_went_wrong),
                                    mContext!!
                                )
                            }

                        } catch (e: Exception) {

                            Dialogs.alertDialogWithOk(
                                getString(R.string.something_went_wrong),
                                mContext!!
                            )
                            e.printStackTrace()
                        }
                        // As in the other callbacks, the loader is hidden after every outcome of
                        // the response.
                        hideLoader(LOADER_TYPE.NORMAL)
                    }
                })
            } else {
                showToast(getString(R.string.no_internet))
            }
        }
    }

}
