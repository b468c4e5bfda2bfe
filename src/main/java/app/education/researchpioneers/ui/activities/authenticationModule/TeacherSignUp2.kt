/*
 * Collects the second step of teacher sign-up and submits the whole registration as one multipart
 * request. Values from the first step arrive as intent extras in getData. This screen adds
 * subjects, a major, two rates, an availability flag, a description and an optional PDF CV.
 * Subjects and the CV come back through onActivityResult, and both rate fields are kept prefixed
 * with the upper-case country code by afterTextChanged. validateData checks the fields in a fixed
 * order before callSignUpAPI sends the request, and only a success response leads on to Login.
 */
package app.education.researchpioneers.ui.activities.authenticationModule

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.CompoundButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.models.CountryModel
import app.education.researchpioneers.models.responseModels.SignUpPojo
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs
import app.education.researchpioneers.utils.PermissionsHelper

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile

import java.io.File

import kotlinx.android.synthetic.main.activity_teacher_sign_up2.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own checkbox listener for cbAssignments and its own TextWatcher for both rate
 * fields, so the callbacks below have to work out which view fired.
 */
class TeacherSignUp2 : BaseActivity(), CompoundButton.OnCheckedChangeListener, TextWatcher {

    private var name = ""
    private var email = ""
    private var phone = ""
    private var username = ""
    private var password = ""
    private var dob = ""
    private var gender = ""
    private var nationality = ""
    private var socialId = ""
    private var socialPic = ""
    /**
     * Stays null until a picked file's path exists on disk. While it is null, the request goes out
     * with no "cv" part.
     */
    private var cvFile: File? = null
    /**
     * Mirrors cbAssignments through onCheckedChanged, and is sent as "1" or "0".
     */
    private var availableForMakingAssignments = false
    /**
     * Backing list for the major autocomplete. It is refilled each time subjects are picked.
     */
    private val selectedSubjects: ArrayList<String> = ArrayList()
    private var country: CountryModel? = null
    private var adapter: ArrayAdapter<String>? = null

    /**
     * setContentView must run before getData, because getData writes to the rate fields and
     * attaches watchers to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_sign_up2)
        getData()
        loader = layoutLoader as ConstraintLayout
        setUpClicks()
    }

    /**
     * Copies the first step's values out of the intent. The COUNTRY extra is required, because its
     * sortname builds the rate prefix used here and later in validation and formatting.
     */
    private fun getData() {
        if (intent != null) {
            name = intent.getStringExtra("NAME")
            email = intent.getStringExtra("EMAIL")
            phone = intent.getStringExtra("PHONE")
            username = intent.getStringExtra("USERNAME")
            password = intent.getStringExtra("PASSWORD")
            dob = intent.getStringExtra("DOB")
            gender = intent.getStringExtra("GENDER")
            country = intent.getSerializableExtra("COUNTRY") as CountryModel
            nationality = intent.getStringExtra("NATIONALITY")

            socialId = intent.getStringExtra("SOCIAL_ID")
            socialPic = intent.getStringExtra("SOCIAL_PIC")
            // Each rate field is seeded with the prefix, for example "IN " for sortname "in",
            // before the watcher is attached, so this first setText is not reformatted.
            etHourlyRate.setText(country!!.sortname!!.toUpperCase() + " ")
            etAssignmentRate.setText(country!!.sortname!!.toUpperCase() + " ")

            etHourlyRate.addTextChangedListener(this)
            etAssignmentRate.addTextChangedListener(this)
        } else {
            showToast(getString(R.string.something_went_wrong))
            onBackPressed()
        }
    }

    private fun setUpClicks() {
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        fabNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                validateData()
            }
        })
        // The empty listener makes the loader overlay take taps, so views beneath it can't be
        // pressed while a request runs.
        layoutLoader.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        })
        clAttachment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkPermissions()
            }
        })
        ivAddCv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkPermissions()
            }
        })
        // Both the subjects field and its add icon open the same picker. They pass the current
        // comma-joined text so earlier choices start out selected.
        etTeachingSubjects.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(
                    Intent(
                        mContext,
                        SelectTeachingSubjects::class.java
                    ).putExtra(
                        "PRE_SELECTED_SUBJECTS",
                        etTeachingSubjects.getText().toString()
                    ), RC_PICK_SUBJECTS
                )
            }
        })
        ivAddSubject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(
                    Intent(
                        mContext,
                        SelectTeachingSubjects::class.java
                    ).putExtra(
                        "PRE_SELECTED_SUBJECTS",
                        etTeachingSubjects.getText().toString()
                    ), RC_PICK_SUBJECTS
                )
            }
        })
        cbAssignments.setOnCheckedChangeListener(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>, grantResults: IntArray
    ) {
        // Opens the picker only when the first two results are both granted. Otherwise a toast is
        // shown if the system would still show a rationale for both storage permissions, and a
        // deny dialog is shown in every other case.
        if (requestCode == RC_GALLERY) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openFilePicker()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    (mContext)!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) && ActivityCompat.shouldShowRequestPermissionRationale(
                    (mContext)!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                showToast(getString(R.string.gallery_permission))
            } else {
                Dialogs.alertDialogDeny(getString(R.string.gallery_permission), (mContext)!!)
            }
        }
    }

    /**
     * Both CV controls come here. The picker opens at once if gallery permission is already held;
     * if not, the answer arrives in onRequestPermissionsResult.
     */
    private fun checkPermissions() {
        if (PermissionsHelper.checkPermissionGallery(mContext!!)) {
            openFilePicker()
        } else {
            PermissionsHelper.requestPermissionGallery(mContext!!)
        }
    }

    /**
     * Asks for at most one file with the "pdf" suffix. Request code 1024 is the one
     * onActivityResult matches for the file result.
     */
    private fun openFilePicker() {
        val intent = Intent(this, NormalFilePickActivity::class.java)
        intent.putExtra("MaxNumber", 1)
        intent.putExtra("Suffix", arrayOf("pdf"))
        startActivityForResult(intent, 1024)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The subject screen returns one string joined with ", ". For example, "Math, Physics"
        // splits into two entries, and those become the only suggestions for the major field after
        // one typed character.
        if (requestCode == RC_PICK_SUBJECTS && resultCode == RESULT_OK) {
            if (data != null) {
                val results = data.getStringExtra("SELECTED_SUBJECTS")
                etTeachingSubjects.setText(results.toString())
                selectedSubjects.clear()
                selectedSubjects.addAll(results.toString().split(", "))
                adapter = ArrayAdapter(
                    this,
                    android.R.layout.select_dialog_item,
                    selectedSubjects
                )
                autoCompleteMajor.setThreshold(1)
                autoCompleteMajor.setAdapter(adapter)
            }
        } else if (requestCode == 1024 && resultCode == RESULT_OK) {
            if (data != null) {
                val docPaths: ArrayList<NormalFile> =
                    data.getParcelableArrayListExtra<NormalFile>("ResultPickFILE")
                if (docPaths.size > 0) {
                    // Only the first picked file is used, and only when the path exists. The label
                    // shows its name with ".pdf" added.
                    val file = docPaths[0]
                    val path = file.getPath()
                    if (File(path).exists()) {
                        cvFile = File(path)
                        etAttachment.setText(file.getName() + ".pdf")
                    }
                } else {
                    showToast(getString(R.string.no_file_selected))
                }
            }
        }
    }

    /**
     * Refreshes the push token first. Checks then run in order, and only the first failure shows a
     * snackbar, so a request is sent only once every earlier check has passed and the connection
     * is up.
     */
    private fun validateData() {
        registerFCM()
        val teachingSubjects = etTeachingSubjects.getText().toString()
        val major = autoCompleteMajor.getText().toString()
        // Strips the prefix by length alone. For sortname "in", "IN 25" has length 5, which is
        // more than 3, so substring(3) gives "25". Plain "IN " has length 3, so the result is ""
        // and the hourly-rate check fails.
        val hourlyRate = if (etHourlyRate.getText().toString().length > country!!.sortname!!
                .length + 1
        ) etHourlyRate.getText()
            .toString().substring(country!!.sortname!!.length + 1, etHourlyRate.getText().toString().length) else ""
        val assignmentRate = if (etAssignmentRate.getText().toString().length > country!!.sortname!!
                .length + 1
        ) etAssignmentRate.getText()
            .toString().substring(country!!.sortname!!.length + 1, etAssignmentRate.getText().toString().length) else ""
        val description = etShortDescription.getText().toString()
        if (!Common.validateEditText(teachingSubjects)) {
            showSnackBar(
                layoutLoader,
                getString(R.string.empty_teaching_subjects)
            )
        } else if (!Common.validateEditText(major)) {
            showSnackBar(layoutLoader, getString(R.string.empty_major))
        } else if (!Common.validateEditText(hourlyRate)) {
            showSnackBar(
                layoutLoader,
                getString(R.string.empty_hourly_rate)
            )
        } else if (!Common.validateEditText(assignmentRate)) {
            showSnackBar(
                layoutLoader,
                getString(R.string.empty_assignment_rate)
            )
        } else if (!Common.validateEditText(
                sp!!.getString(SP_accessToken)
            )
        ) {
            showSnackBar(layoutLoader, getString(R.string.token_generation_failure))
            registerFCM()
        } else if (checkInternetConnection()) {
            callSignUpAPI(teachingSubjects, major, hourlyRate, assignmentRate, description)
        } else {
            showSnackBar(layoutLoader, getString(R.string.no_internet))
        }
    }

    /**
     * Disables Next at the start so a second press can't send a duplicate request. Every path
     * except success turns it back on; after success, the screen is left instead.
     */
    private fun callSignUpAPI(
        teachingSubjects: String,
        major: String,
        hourlyRate: String,
        assignmentRate: String,
        description: String
    ) {
        fabNext.setEnabled(false)
        showLoader(Constants.LOADER_TYPE.NORMAL)
        // The CV goes as an optional "cv" part named after the file. All the other values are
        // wrapped as text parts.
        var cvPart: MultipartBody.Part? = null
        if (cvFile != null) {
            val cvFileReqBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), cvFile!!)
            cvPart = MultipartBody.Part.createFormData("cv", cvFile!!.name, cvFileReqBody)
        }
        val apiUsername = Common.getRequestBodyOfString(API_USERNAME)
        val apiPassword = Common.getRequestBodyOfString(API_PASSWORD)
        val signup = Common.getRequestBodyOfString("signup")
        val userType = Common.getRequestBodyOfString(TEACHER)
        // Gender is sent in lower case. The reward account is always sent empty from this screen.
        val genderRequestBody = Common.getRequestBodyOfString(gender.toLowerCase())
        val nameRequestBody = Common.getRequestBodyOfString(name)
        val phoneRequestBody = Common.getRequestBodyOfString(phone)
        val emailRequestBody = Common.getRequestBodyOfString(email)
        val dobRequestBody = Common.getRequestBodyOfString(dob)
        val userNameRequestBody = Common.getRequestBodyOfString(username)
        val passwordRequestBody = Common.getRequestBodyOfString(password)
        val rewardAccount = Common.getRequestBodyOfString("")
        val teachingSubjectBody = Common.getRequestBodyOfString(teachingSubjects)
        val nationalityRequestBody = Common.getRequestBodyOfString(nationality)
        val majorRequestBody = Common.getRequestBodyOfString(major)
        val countryIdRequestBody = Common.getRequestBodyOfString(country!!.id.toString())
        val socialIdRequestBody = Common.getRequestBodyOfString(socialId)
        val deviceType = Common.getRequestBodyOfString(ANDROID)
        val deviceId = Common.getRequestBodyOfString(Common.deviceId(mContext!!))
        // The argument order must match the parameter order of teacherSignUpAPI, since every value
        // is a RequestBody and a swap would still compile.
        call = api!!.teacherSignUpAPI(
            apiUsername,
            apiPassword,
            signup,
            userType,
            genderRequestBody,
            nameRequestBody,
            phoneRequestBody,
            emailRequestBody,
            dobRequestBody,
            userNameRequestBody,
            passwordRequestBody,
            rewardAccount,
            teachingSubjectBody,
            nationalityRequestBody,
            majorRequestBody,
            countryIdRequestBody,
            socialIdRequestBody,
            deviceType,
            deviceId,
            Common.getRequestBodyOfString(
                sp!!.getString(
                    SP_accessToken
                )
            ),
            cvPart,
            Common.getRequestBodyOfString(hourlyRate),
            Common.getRequestBodyOfString(assignmentRate),
            Common.getRequestBodyOfString(if (availableForMakingAssignments) "1" else "0"),
            Common.getRequestBodyOfString(description)
        )
        // The response is read as a raw body and parsed here with lenient Gson, so a body that
        // doesn't parse falls into the catch block and shows the generic error.
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    val gson = GsonBuilder().setLenient().create()
                    val responseBodyString = response.body()?.string()
                    if (response.code() == 200) {
                        val pojo = gson.fromJson<SignUpPojo>(
                            responseBodyString,
                            object : TypeToken<SignUpPojo?>() {}.type
                        )
                        // A success needs both HTTP 200 and a "200" responseCode inside the result
                        // object. Other result codes show the server's message instead.
                        if (pojo.result!!.responseCode.equals("200")) {
                            val dialog = Dialogs.alertDialogWithOkAndAction(
                                pojo.result!!.responseMessage.toString(),
                                (mContext)!!
                            )
                            // Only the dialog's negative button carries the success action.
                            // finishAffinity removes the sign-up screens, so Back from Login
                            // cannot return here.
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        dialog.dismiss()
                                        startActivity(
                                            Intent(
                                                mContext,
                                                Login::class.java
                                            )
                                        )
                                        finishAffinity()
                                    }
                                })
                        } else {
                            fabNext.setEnabled(true)
                            Dialogs.alertDialogWithOk(
                                pojo.result!!.responseMessage.toString(),
                                (mContext)!!
                            )
                        }
                    } else {
                        fabNext.setEnabled(true)
                        Dialogs.alertDialogWithOk(
                            getString(R.string.something_went_wrong),
                            (mContext)!!
                        )
                    }
                } catch (e: Exception) {
                    fabNext.setEnabled(true)
                    Dialogs.alertDialogWithOk(
                        getString(R.string.something_went_wrong),
                        (mContext)!!
                    )
                    e.printStackTrace()
                }
                // Runs after the try and catch on every response path, so the loader is always
                // hidden once a response arrives.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            // On a transport failure Next is turned back on and the loader is hidden.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                fabNext.setEnabled(true)
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }
        })
    }

    /**
     * Checks the source view because this activity is the listener. Any other button reporting
     * here leaves the flag unchanged.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView == cbAssignments) {
            availableForMakingAssignments = isChecked
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    // Keeps the upper-case country code prefix in front of the rate fields
    override fun afterTextChanged(s: Editable?) {

        if (s.toString() == etHourlyRate.getEditableText().toString()) {
            var rate = if (s.toString().length > country!!.sortname!!
                    .length + 1
            ) s.toString().substring(country!!.sortname!!.length + 1, s.toString().length) else ""
            if (rate.equals(" ")) {
                rate = ""
            }
            etHourlyRate.removeTextChangedListener(this@TeacherSignUp2)
            etHourlyRate.getText().clear()
            etHourlyRate.setText(country!!.sortname!!.toUpperCase() + " " + rate)
            etHourlyRate.setSelection(etHourlyRate.getText().length)
            etHourlyRate.addTextChangedListener(this@TeacherSignUp2)
        } else if (s.toString() == etAssignmentRate.getEditableText().toString()) {
            var rate = if (s.toString().length > country!!.sortname!!
                    .length + 1
            ) s.toString().substring(country!!.sortname!!.length + 1, s.toString().length) else ""
            if (rate.equals(" ")) {
                rate = ""
            }
            etAssignmentRate.removeTextChangedListener(this@TeacherSignUp2)
            etAssignmentRate.getText().clear()
            etAssignmentRate.setText(country!!.sortname!!.toUpperCase() + " " + rate)
            etAssignmentRate.setSelection(etAssignmentRate.getText().length)
            etAssignmentRate.addTextChangedListener(this@TeacherSignUp2)
        }


    }

    /**
     * Hides the soft keyboard on every touch anywhere in the window, then hands the event on so
     * normal touch handling still happens.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus?.getWindowToken(), 0)
        return super.dispatchTouchEvent(ev)
    }
}
