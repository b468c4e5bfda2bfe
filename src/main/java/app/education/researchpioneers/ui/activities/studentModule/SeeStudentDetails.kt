/*
 * Shows one student's profile fetched from the server. onCreate binds the two loader overlays and
 * the toolbar, then getData checks the STUDENT_ID extra and the connection before getDetails
 * queues the request. The response body is parsed into GetTeacherDetailsPojo, and a responseCode
 * of "200" sends its UserModel to setDataInViews, which fills the views and reveals svMain. Other
 * outcomes show an alert dialog instead. Activity results and permission results are handed on to
 * each attached DialogFragment. The fields loader, loaderWhite, call, api and mContext all come
 * from BaseActivity.
 */
package app.education.researchpioneers.ui.activities.studentModule

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.models.UserModel
import app.education.researchpioneers.models.responseModels.GetTeacherDetailsPojo
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs

import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.util.Calendar

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SeeStudentDetails : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_see_student_details)
        // Both overlays must be assigned before getData runs, because getDetails shows the white
        // loader straight away.
        loader = findViewById<ConstraintLayout>(R.id.layoutLoader)
        loaderWhite = findViewById<ConstraintLayout>(R.id.layoutLoaderWhite)
        Common.setToolbarWithBackAndTitle(
            mContext!!, findViewById<Toolbar>(R.id.toolbar), getString(R.string.student_details), true
        )
        getData()
        // Empty click listeners make the overlays take taps, so views under a visible loader
        // cannot be pressed.
        loader!!.setOnClickListener { }
        loaderWhite!!.setOnClickListener { }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any DialogFragment attached to this activity gets the same result the activity received.
        if (supportFragmentManager.fragments.isNotEmpty()) {
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is DialogFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (supportFragmentManager.fragments.isNotEmpty()) {
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is DialogFragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
        }
    }

    private fun getData() {
        // A missing STUDENT_ID or no connection shows a toast and goes back, so no request is
        // made.
        if (intent != null && intent.getStringExtra("STUDENT_ID") != null) {
            if (checkInternetConnection()) {
                getDetails(intent.getStringExtra("STUDENT_ID")!!)
            } else {
                showToast(getString(R.string.no_internet))
                onBackPressed()
            }
        } else {
            showToast(getString(R.string.something_went_wrong))
            onBackPressed()
        }
    }

    private fun getDetails(
        studentId: String
    ) {
        // The white loader stays up until onResponse or onFailure hides it.
        showWhiteLoader()
        // The call is kept in the BaseActivity field. API_USERNAME and API_PASSWORD go first,
        // followed by the student id.
        call = api!!.getTeacherDetailsAPI(
            API_USERNAME,
            API_PASSWORD,
            studentId
        )
        if (call != null) {
            call!!.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        // Lenient parsing accepts loosely formed JSON. The body is read once into
                        // res, because string() consumes it.
                        val gson = GsonBuilder().setLenient().create()
                        val res = response.body()?.string()
                        // Two codes are checked. HTTP 200 with a body responseCode other than
                        // "200" shows the server's responseMessage. Any other HTTP code shows the
                        // generic message.
                        if (response.code() == 200) {
                            val pojo: GetTeacherDetailsPojo = gson.fromJson(
                                res, object : TypeToken<GetTeacherDetailsPojo?>() {}.type
                            )
                            if (pojo.result!!.responseCode == "200") {
                                setDataInViews(pojo.result!!.response!!)

                            } else {
                                Dialogs.alertDialogWithOk(
                                    pojo.result!!.responseMessage!!,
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
                        // Parse errors and null hits on the !! operators land here, including
                        // those thrown inside setDataInViews.
                        Dialogs.alertDialogWithOk(
                            getString(R.string.something_went_wrong),
                            mContext!!
                        )
                        e.printStackTrace()
                    }
                    // This sits outside the try, so the loader is hidden on success and on every
                    // error path.
                    hideWhiteLoader()
                }

                // On a network failure the loader is hidden and a message shown; svMain stays
                // hidden.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    hideWhiteLoader()
                    // A canceled call hides the loader but shows no dialog.
                    if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                }

            })
        }
    }

    private fun setDataInViews(user: UserModel) {
        findViewById<TextView>(R.id.tvName).text = user.name
        findViewById<TextView>(R.id.spCountryOfResidence).text = user.countryName
        // Any sex value that is not "male", ignoring case, is shown as female.
        findViewById<TextView>(R.id.spGenderValue).text =
            if (user.sex.equals("male", true)) getString(R.string.male)
            else getString(R.string.female)
        // A null dob throws here. Because this runs inside onResponse's try, that shows the
        // generic alert and svMain stays hidden.
        findViewById<TextView>(R.id.tvAgeValue).text = getAgeValue(user.dob!!)
        findViewById<TextView>(R.id.etNationalityValue).text = user.nationality
        findViewById<TextView>(R.id.etMajorSubjectValue).text = user.major
        findViewById<TextView>(R.id.etSchoolUniversityValue).text = user.institution
        // Without a profileImage, ivUserPic keeps whatever its layout sets.
        if (user.profileImage != null) {
            findViewById<SimpleDraweeView>(R.id.ivUserPic).setImageURI(
                Uri.parse(user.profileImage).toString()
            )
        }
        // This is the only place svMain becomes visible, so the details appear only after a
        // successful parse.
        findViewById<ScrollView>(R.id.svMain).visibility = View.VISIBLE
    }


    // dob is "year-month-day" with a 1-based month; Calendar months are 0-based
    private fun getAgeValue(dob: String): String {
        val birthDay: Calendar = Calendar.getInstance()
        val c: Calendar = Calendar.getInstance()
        // For example, "2004-04-30" sets year 2004, month 3 and day 30. The time of day stays at
        // the current instant.
        birthDay[dob.split("-")[0].toInt(), dob.split("-")[1].toInt() - 1] = dob.split("-")[2].toInt()
        var age = c[Calendar.YEAR] - birthDay[Calendar.YEAR]
        // Subtracts one year when today's month and day are still before the birthday's. For
        // example, today on 10 April and a birthday on 30 April 20 years back gives 19.
        if (c[Calendar.MONTH] * 100 + c[Calendar.DAY_OF_MONTH] < birthDay[Calendar.MONTH] * 100 + birthDay[Calendar.DAY_OF_MONTH]) age--
        if (age < 0) age = 0
        // A birth date in the future was clamped to 0 just above, so the result is never negative.
        return age.toString()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow calls onBackPressed and then finish, and returns true to mark the
        // item handled.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
