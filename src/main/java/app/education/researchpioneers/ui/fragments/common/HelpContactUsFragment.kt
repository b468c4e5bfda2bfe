/*
 * A screen that loads contact details from the server and lets the user send a complaint or
 * enquiry, optionally with one attached file. onViewCreated wires the clicks, registers the
 * fragment as the radio group listener and as the file chooser listener, then fetches contact info
 * when online. The radio group fills queryType, the chooser fills fileToUpload through
 * onFileReturned, and validateData checks the message and type before callSendFeedBackAPI sends a
 * multipart request. Both requests are stored in the shared call field, show the loader first and
 * hide it when their callback finishes.
 */
package app.education.researchpioneers.ui.fragments.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.constraintlayout.widget.ConstraintLayout

import app.education.researchpioneers.R
import app.education.researchpioneers.core.ImageChooserHelperFragment
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.ImageSelectorListener
import app.education.researchpioneers.models.ContactInfoModel
import app.education.researchpioneers.models.responseModels.ContactInfoPojo
import app.education.researchpioneers.models.responseModels.SendFeedbackPojo
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.File

import kotlinx.android.synthetic.main.fragment_contact_us.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HelpContactUsFragment : ImageChooserHelperFragment(), ImageSelectorListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Null means no attachment; it is set by onFileReturned and cleared by resetData after a
     * successful send.
     */
    var fileToUpload: File? = null
    /**
     * Starts empty and changes only through onCheckedChanged, so submitting before any radio
     * choice hits the query type check in validateData.
     */
    var queryType = ""

    override fun onFileReturned(file: File) {
        fileToUpload = file
        etAttachment.setText(file.name)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Any id other than rbComplaint maps to "Enquiry", including -1, which RadioGroup passes
        // when its selection is cleared.
        queryType = if (checkedId == rbComplaint.id) {
            "Complaint"
        } else {
            "Enquiry"
        }
    }

    //region FragmentLifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_us, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loader is assigned here, before getContactInfo below calls showLoader.
        loader = layoutLoader as ConstraintLayout
        setUpClicks()
        rg.setOnCheckedChangeListener(this)
        // Registers this fragment to receive chosen files, which then arrive in onFileReturned.
        setImageChooserListener(this, SQUARE, false)
        // When offline no request is made and the contact views keep their layout state.
        if (checkInternetConnection()) getContactInfo() else showSnackBar(layoutLoader, getString(R.string.no_internet))
    }

    private fun getContactInfo() {

        showLoader(Constants.LOADER_TYPE.NORMAL)

        // The action name "contactinfo" goes as the third argument after the credentials.
        call = api!!.getContactInfoAPI(API_USERNAME, API_PASSWORD, "contactinfo")

        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {

                    val gson = GsonBuilder().setLenient().create()
                    // The body is read once as a string before the status check; Retrofit gives a
                    // null body for non-2xx responses.
                    val jsonString = response.body()?.string()

                    // Success needs two checks: HTTP 200 and then "200" in result.responseCode; a
                    // null result throws and lands in the catch, which shows the same generic
                    // alert.
                    if (response.code() == 200) {

                        val resp =
                            gson.fromJson<ContactInfoPojo>(
                                jsonString,
                                object : TypeToken<ContactInfoPojo>() {}.type
                            )

                        if (resp.result!!.responseCode == "200")
                            setDataInViews(resp.result!!.response)
                        else
                            Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)

                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }

                } catch (e: Exception) {
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }

                // Reached after the success, error and catch branches alike.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            // A network failure only hides the loader; no message is shown.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }
        })
    }

    /**
     * A null model leaves the phone, website and mail views unchanged; otherwise they are filled
     * and made visible.
     */
    private fun setDataInViews(response: ContactInfoModel?) {
        response?.let {
            tvPhone.text = response.phone
            tvWebsite.text = response.link
            tvMail.text = response.email
            tvPhone.visibility = View.VISIBLE
            tvWebsite.visibility = View.VISIBLE
            tvMail.visibility = View.VISIBLE
        }
    }
    //endregion


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    //region onClick
    private fun setUpClicks() {
        // The do-nothing listener makes the loader layout clickable, so it takes taps instead of
        // letting them reach views behind it.
        layoutLoader.setOnClickListener { }
        btSubmit.setOnClickListener { validateData() }
        clAttachment.setOnClickListener { checkPermissions() }
        ivAddAttachment.setOnClickListener { checkPermissions() }
    }

    /**
     * Checks run in order (message, query type, connectivity) and only the first failure shows its
     * snackbar.
     */
    private fun validateData() {
        val message = etWriteComplaint.text.toString()
        if (!Common.validateEditText(message))
            showSnackBar(layoutLoader, getString(R.string.empty_message))
        else if (!Common.validateEditText(queryType))
            showSnackBar(layoutLoader, getString(R.string.invalid_query_type))
        else
            if (checkInternetConnection()) {
                callSendFeedBackAPI(message)
            } else
                showSnackBar(layoutLoader, getString(R.string.no_internet))
    }
    //endregion

    //region APi_Calls
    private fun callSendFeedBackAPI(message: String) {

        showLoader(Constants.LOADER_TYPE.NORMAL)

        var fileBody: MultipartBody.Part? = null
        fileToUpload?.let {
            // When fileToUpload is null this block is skipped and fileBody is passed as null.
            val mediaType = MediaType.parse("multipart/form-data")
            val reqFile: RequestBody = RequestBody.create(mediaType, it)
            fileBody = MultipartBody.Part.createFormData("attachment", it.name, reqFile)
        }

        // All text fields are wrapped as RequestBody in a fixed order: credentials, the
        // "sendenquiry" action, message, the stored user's id, the stored user type and the query
        // type.
        call = (
            api!!.sendFeedbackAPI(
                Common.getRequestBodyOfString(API_USERNAME),
                Common.getRequestBodyOfString(API_PASSWORD),
                Common.getRequestBodyOfString("sendenquiry"),
                Common.getRequestBodyOfString(message),
                Common.getRequestBodyOfString(Common.getUserModelFromSharedPreference(sp!!).id!!.toString()),
                Common.getRequestBodyOfString(sp!!.getString(SP_userType)),
                Common.getRequestBodyOfString(queryType),
                fileBody
            )
        )

        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {

                    val gson = GsonBuilder().setLenient().create()
                    val jsonString = response.body()?.string()

                    if (response.code() == 200) {

                        val resp =
                            gson.fromJson<SendFeedbackPojo>(
                                jsonString,
                                object : TypeToken<SendFeedbackPojo>() {}.type
                            )

                        // The send counts only when responseCode is "200" and response is "1";
                        // otherwise the form keeps its contents so the user can retry.
                        if (resp.result!!.responseCode == "200" && resp.result!!.response == "1") {
                            // queryType and the radio selection are not reset, so the next message
                            // reuses the chosen type.
                            resetData()
                            showToast("Feedback sent successfully")
                        } else
                            Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)

                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }

                } catch (e: Exception) {
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }

                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // As with the contact request, a failure only hides the loader.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }
        })
    }
    //endregion

    private fun resetData() {
        // Clearing the file keeps the previous attachment from being sent with the next message.
        fileToUpload = null
        etAttachment.text.clear()
        etWriteComplaint.text.clear()
    }

}
