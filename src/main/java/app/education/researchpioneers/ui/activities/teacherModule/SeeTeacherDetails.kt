/*
 * Loads one teacher's profile from a remote API, shows it, and lets the user hire that teacher.
 * onCreate sets up the toolbar and loader overlays, then getData reads the TEACHER_ID extra and
 * starts getTeacherDetails, whose callback fills the views through setDataInViews and keeps the
 * returned model in teacherModel. The hire button opens HireTeacherDialog, and hireTeacher sends a
 * multipart request that reads teacherModel's id, so both need a successful details load first.
 * Activity and permission results reaching this screen are passed on to every DialogFragment the
 * fragment manager holds.
 */
package app.education.researchpioneers.ui.activities.teacherModule

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.models.UserModel
import app.education.researchpioneers.models.responseModels.GetTeacherDetailsPojo
import app.education.researchpioneers.ui.dialogs.HireTeacherDialog
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.File
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_see_teacher_details.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SeeTeacherDetails : BaseActivity(){

    /**
     * Stays null until setDataInViews runs after a successful details response; showPopup and
     * hireTeacher read it with !!.
     */
    private var teacherModel:UserModel?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_see_teacher_details)
        // Both overlays are looked up before getData starts the network request.
        loader = findViewById<ConstraintLayout>(R.id.layoutLoader)
        loaderWhite = findViewById<ConstraintLayout>(R.id.layoutLoaderWhite)
        Common.setToolbarWithBackAndTitle(mContext!!,toolbar,getString(R.string.teacher_details),true)
        getData()

        btHire.setOnClickListener { showPopup() }
        // The empty listeners make the overlays clickable, so taps on a visible overlay are
        // consumed and do not reach the views under it.
        loader!!.setOnClickListener {  }
        loaderWhite!!.setOnClickListener {  }
    }


   /**
    * Hands the teacher's name to the dialog under the "TEACHER_NAME" key and shows it with the tag
    * "HIRE_TEACHER_DIALOG".
    */
   private fun showPopup() {
       val dialog = HireTeacherDialog()
       val fragmentManager: FragmentManager = supportFragmentManager
       val bundle = Bundle()
       bundle.putString("TEACHER_NAME",teacherModel!!.name)
       dialog.arguments = bundle
       dialog.show(fragmentManager, "HIRE_TEACHER_DIALOG")
    }

    /**
     * Results delivered to the activity are forwarded to each DialogFragment, so an open hire
     * dialog also receives them; other fragment types are skipped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments : List<Fragment> = supportFragmentManager.fragments
        if (fragments.isNotEmpty()){
            for (fragment in supportFragmentManager.fragments){
                if (fragment is DialogFragment){
                    fragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * Same forwarding as onActivityResult, applied to permission results.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val fragments : List<Fragment> = supportFragmentManager.fragments
        if (fragments.isNotEmpty()){
            for (fragment in supportFragmentManager.fragments){
                if (fragment is DialogFragment){
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
        }
    }

    /**
     * A missing TEACHER_ID extra or no connection shows a toast and leaves the screen, so no
     * request is made.
     */
    private fun getData() {
        if (intent!=null && intent.getStringExtra("TEACHER_ID")!=null){
            if (checkInternetConnection()){
                val id = intent.getStringExtra("TEACHER_ID")!!
                getTeacherDetails(id)
            }else{
                showToast(getString(R.string.no_internet))
                onBackPressed()
            }
        }
        else{
            showToast(getString(R.string.something_went_wrong))
            onBackPressed()
        }
    }

    private fun getTeacherDetails(teacherId: String) {
        showWhiteLoader()
        // The call is stored in the inherited call field before being enqueued.
        call = api!!.getTeacherDetailsAPI(
            API_USERNAME,
            API_PASSWORD,
            teacherId
        )

            call?.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val gson: Gson = GsonBuilder().setLenient().create()
                    // The body can be read only once, so it is kept as a string; for a non-2xx
                    // response body() is null and string stays null.
                    val string: String? = response.body()?.string()

                    // Success needs two checks: HTTP 200, then responseCode "200" inside the JSON
                    // result. A JSON error code shows the server's responseMessage instead of the
                    // profile.
                    if (response.code() == 200) {
                        val jsonResponse: GetTeacherDetailsPojo = gson.fromJson(string,
                            object : TypeToken<GetTeacherDetailsPojo?>() {}.type)

                        if (jsonResponse.result!!.responseCode == "200") {
                            // setDataInViews runs inside the try, so a null field hit by !! or a
                            // badly formed dob ends in the generic alert below.
                            setDataInViews(jsonResponse.result!!.response!!)
                        }
                        else {
                            Dialogs.alertDialogWithOk(jsonResponse.result!!.responseMessage!!, mContext!!)
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                } catch (e: Exception) {
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }
                // Reached after both the success path and the catch, so the loader is hidden
                // either way.
                hideWhiteLoader()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // On network failure the loader is hidden and a message shown.
                hideWhiteLoader()
                // A cancelled call still hides the loader but shows no alert.
                if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
            }
        })
    }

    private fun setDataInViews(userModel: UserModel) {
        teacherModel=userModel
        tvName.text=userModel.name
        spCountryOfResidence.text=userModel.countryName
        // The text is currencyCode, a space, then the rate. For example, "USD" and 20 give "USD 20".
        tvPrice.text="${userModel.currencyCode} ${userModel.hourlyRate}"
        tvAssignmentRateValue.text="${userModel.currencyCode} ${userModel.assignmentRate}"
        tvBioValue.text=userModel.description
        // Compared ignoring case, so "Male" or "MALE" shows the male label; any other value, null
        // included, shows the female label.
        spGenderValue.text= if (userModel.sex.equals("male",true)) getString(R.string.male)
        else getString(R.string.female)

        // dob must be present and in year-month-day form; otherwise an exception is thrown and
        // caught by the caller's catch.
        tvAgeValue.text= getAgeValue(userModel.dob!!)
        etNationalityValue.text=userModel.nationality
        tvSubjectsValue.text=userModel.subjects
        etMajorSubjectValue.text=userModel.major
        // A null or non-numeric rating string shows 0 stars, e.g. "4.5" gives 4.5f and "n/a" gives
        // 0f.
        rbRating.rating=userModel.rating?.toFloatOrNull() ?: 0f
        // The image is set only when profileImage is non-null; the value is parsed as a Uri and
        // passed on as a string.
        if (userModel.profileImage!=null) ivUserPic.setImageURI(Uri.parse(userModel.profileImage).toString())
        // The content view is made visible only once every field has been filled.
        svMain.visibility=View.VISIBLE
    }


    // dob is year-month-day separated by "-", month counted from 1
    private fun getAgeValue(dob:String) : String{
        val today = Calendar.getInstance()
        val birthDay = Calendar.getInstance()

        // dob is split on "-"; Calendar months start at 0, so "2000-03-15" sets year 2000, month
        // index 2 (March), day 15. Hour and minute stay those of now.
        birthDay[dob.split("-")[0].toInt(), dob.split("-")[1].toInt() - 1] = dob.split("-")[2].toInt()
        // Plain year difference, corrected below by comparing month and day.
        var age = today[Calendar.YEAR] - birthDay[Calendar.YEAR]
        // The birthday has not come yet this year, so one year is taken off. With today on
        // 10 April 2024 and the birth date on 30 April 2000, 24 years less one gives age 23.
        if (today[Calendar.MONTH] * 100 + today[Calendar.DAY_OF_MONTH] < birthDay[Calendar.MONTH] * 100 + birthDay[Calendar.DAY_OF_MONTH]) age--
        if (age<0) age = 0

        // A birth date later than today gives a negative count, which is clamped to 0, so
        // "2030-01-01" returns "0".
        return age.toString()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // For the toolbar's home arrow both onBackPressed and finish are called; other items go to
        // the superclass.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Sends the hire request: username, password, the logged-in user's id from shared preferences,
     * teacherModel's id and the text are wrapped as request bodies, and file, when given, becomes
     * the "attachment" part. A null file leaves assignment null.
     */
    fun hireTeacher(file: File?, text: String) {
        showWhiteLoader()
        var assignment: MultipartBody.Part? = null

        if (file!=null){
            // The whole file is the body, typed multipart/form-data, and the part keeps the file's
            // own name.
            val requestBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            assignment = MultipartBody.Part.createFormData("attachment", file.name, requestBody)
        }
        call = api!!.hireTeacherAPI(
            Common.getRequestBodyOfString(API_USERNAME),
            Common.getRequestBodyOfString(API_PASSWORD),
            Common.getRequestBodyOfString(Common.getUserModelFromSharedPreference(sp!!).id!!.toString()),
            Common.getRequestBodyOfString(teacherModel!!.id.toString()),
            Common.getRequestBodyOfString(text),
            assignment
        )
        call?.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val gson: Gson = GsonBuilder().setLenient().create()
                    val string: String? = response.body()?.string()

                    if (response.code() == 200) {
                        // The reply is parsed with the teacher-details type, but only
                        // result.responseCode and result.responseMessage are read.
                        val jsonResponse: GetTeacherDetailsPojo = gson.fromJson(string,
                            object : TypeToken<GetTeacherDetailsPojo?>() {}.type)

                        // Whatever the responseCode, the server's responseMessage is shown in an
                        // OK dialog; only a non-200 HTTP code or an exception shows the generic
                        // message.
                        if (jsonResponse.result!!.responseCode == "200") {
                            Dialogs.alertDialogWithOk(jsonResponse.result!!.responseMessage!!, mContext!!)
                        }
                        else {
                            Dialogs.alertDialogWithOk(jsonResponse.result!!.responseMessage!!, mContext!!)
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                } catch (e: Exception) {
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }
                // The loader is hidden after every outcome of onResponse.
                hideWhiteLoader()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideWhiteLoader()
                // As in the details request, a cancelled call hides the loader without an alert.
                if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
            }
        })
    }
}
