/*
 * Shows a PDF downloaded from a URL passed in the launching intent. When the intent allows
 * editing, it also lets the user pick a replacement PDF from storage and upload it as the user's
 * CV. Both paths go through checkPermissions, which reads the action field to choose between
 * loading the document (0) and opening the file picker (1); a later permission grant re-enters
 * checkPermissions with the same stored action. The picked file waits in cvFile until the
 * confirmation dialog starts changeCV, which posts a multipart request and, on success, writes the
 * returned user data to shared preferences before closing. The loader shown at load or upload
 * start is hidden by loadComplete or by the network callbacks.
 */
package app.education.researchpioneers.ui.activities.common

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.models.UserModel
import app.education.researchpioneers.models.responseModels.LoginPojo
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs
import app.education.researchpioneers.utils.PermissionsHelper

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnFileDownloadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself as the PDF view's load listener, so loadComplete can hide the loader.
 */
class OpenPDF : BaseActivity(), OnLoadCompleteListener, OnFileDownloadCompleteListener {

    /**
     * Filled from the PDF_URL extra in getData and stays empty if that extra is absent.
     */
    private var pdfUrl = ""
    /**
     * Tells checkPermissions what to do once access is granted: 0 loads the PDF, 1 opens the
     * picker. It must be set before each checkPermissions call, because the permission callback
     * re-runs that check with whatever value is stored here.
     */
    private var action = 0
    /**
     * Set from the picker's result and read by changeCV when it builds the upload part.
     */
    private var cvFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_pdfbook)
        loader = findViewById<ConstraintLayout>(R.id.layoutLoader)
        // Starts in view mode, so the first permission check loads the document.
        action = 0
        checkPermissions()

        findViewById<TextView>(R.id.tvEdit).setOnClickListener {
            // Switches to pick mode; the value stays 1 afterwards, so later permission grants open
            // the picker.
            action = 1
            checkPermissions()
        }
    }

    /**
     * Reads the intent extras and shows the edit control only when EDIT_PDF is true, then hands
     * the URL to the PDF view. Without a PDF_URL extra it shows an error toast and leaves the
     * screen.
     */
    private fun getData() {
        if (intent != null && intent.getStringExtra("PDF_URL") != null) {
            pdfUrl = intent.getStringExtra("PDF_URL")

            findViewById<TextView>(R.id.tvEdit).visibility = if (intent.getBooleanExtra("EDIT_PDF", false)) View.VISIBLE else View.GONE

            Log.e("pdfUrl", pdfUrl)
            // The view fetches the file from the URL itself; onLoad(this) routes completion to
            // loadComplete.
            findViewById<PDFView>(R.id.pdfView)
                .fromUrl(pdfUrl)
                .enableSwipe(true)                // Allows to block changing pages using swipe
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(DefaultScrollHandle(this))
                .spacing(10)
                .loadFromUrl()

            findViewById<ImageView>(R.id.ivBack).setOnClickListener {
                onBackPressed()
                finish()
            }

            // The loader hidden again in loadComplete.
            showLoader(Constants.LOADER_TYPE.NORMAL)
        } else {
            showToast(getString(R.string.something_went_wrong))
            onBackPressed()
        }
    }

    /**
     * Common gate for both actions. Without storage access it only issues the request, and
     * onRequestPermissionsResult calls back here once access is granted.
     */
    private fun checkPermissions() {
        if (PermissionsHelper.checkPermissionGallery(mContext!!)) {
            if (action == 1) openFilePicker()
            else if (action == 0) getData()
        } else {
            PermissionsHelper.requestPermissionGallery(mContext!!)
        }
    }

    /**
     * Limits the picker to one file with the pdf suffix; the result comes back to onActivityResult
     * under request code 1024.
     */
    private fun openFilePicker() {
        val intent = Intent(this, NormalFilePickActivity::class.java)
        intent.putExtra("MaxNumber", 1)
        intent.putExtra("Suffix", arrayOf("pdf"))
        startActivityForResult(intent, 1024)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1024 && resultCode == Activity.RESULT_OK && data != null) {

            // Only the first entry is used, matching the MaxNumber of 1 sent to the picker.
            val list = data.getParcelableArrayListExtra<NormalFile>("ResultPickFILE")
            if (list.isNotEmpty()) {
                val model = list[0]
                cvFile = File(model.path)

                // A path that does not exist on disk produces neither a dialog nor a message.
                if (cvFile!!.exists()) {
                    // Built as prompt, name, ".pdf", then question mark. For example, a file named
                    // resume gives "<prompt> resume.pdf?".
                    val message = "${getString(R.string.change_cv_confirmation)} ${model.name}.pdf${getString(R.string.question_mark)}"
                    val alert = Dialogs.alertDialogWithTwoButtons(message, getString(R.string.yes), getString(R.string.no), mContext!!)
                    // Only the positive button gets a handler here. The upload starts after the
                    // dialog is dismissed, and only when a connection is available.
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                        alert.dismiss()
                        if (checkInternetConnection())
                            changeCV()
                        else
                            showToast(getString(R.string.no_internet))
                    }
                }
            } else {
                showToast(getString(R.string.no_file_selected))
            }
        }
    }

    /**
     * Sends the credentials, the action "editcv" and the stored user id as text parts, plus a file
     * part named "cv" through changeCVAPI. When cvFile is null, the file part is passed as null.
     */
    private fun changeCV() {
        showLoader(Constants.LOADER_TYPE.NORMAL)

        var cvPart: MultipartBody.Part? = null
        if (cvFile != null) {
            val cvFileReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), cvFile!!)
            cvPart = MultipartBody.Part.createFormData("cv", cvFile!!.name, cvFileReqBody)
        }
        val apiUsername = Common.getRequestBodyOfString(API_USERNAME)
        val apiPassword = Common.getRequestBodyOfString(API_PASSWORD)
        val actionRequestBody = Common.getRequestBodyOfString("editcv")
        // The user id comes from the user model saved in shared preferences.
        val userID = Common.getRequestBodyOfString(Common.getUserModelFromSharedPreference(sp!!).id!!.toString())

        call = api!!.changeCVAPI(apiUsername, apiPassword, actionRequestBody, userID, cvPart)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Lenient parsing tolerates loosely formed JSON in the response.
                    val parser = GsonBuilder().setLenient().create()
                    val responseStr = response.body()?.string()

                    // Success needs two checks: HTTP code 200, then responseCode "200" inside the
                    // body's result.
                    if (response.code() == 200) {
                        val type = object : TypeToken<UserModel>() {}.type
                        val loginPojo = parser.fromJson<LoginPojo>(responseStr, object : TypeToken<LoginPojo>() {}.type)
                        if (loginPojo.result!!.responseCode == "200") {
                            // Stores the user type, the user re-serialized as UserModel JSON, and
                            // the logged-in flag, so screens reading these keys get the updated
                            // user.
                            sp!!.setString(SP_userType, loginPojo.result!!.userType.toString())
                            sp!!.setString(SP_userModel, parser.toJson(loginPojo.result!!.response, type))
                            sp!!.setBoolean(SP_isUserLoggedIn, true)
                            Log.e("USER_MODEL: ", loginPojo.result!!.response!!.toString())
                            // The result's error field is used as the toast text even on success.
                            showToast(loginPojo.result!!.error.toString())

                            onBackPressed()
                            finish()
                        } else {
                            val errorMessage = "${loginPojo.result!!.error}"
                            Dialogs.alertDialogWithOk(errorMessage, mContext!!)
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                } catch (e: Exception) {
                    // Any exception in the parsing above, such as a null body or a missing result,
                    // lands here and shows a generic alert.
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }
                // Runs after every branch above, including the catch path.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            // A network failure hides the loader and shows a message.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideLoader(Constants.LOADER_TYPE.NORMAL)
                // A cancelled call only hides the loader; any other failure also shows a generic
                // alert.
                if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            RC_GALLERY -> {
                // Both grant entries must be granted before the stored action is retried.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions()
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(mContext!!, Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(mContext!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showToast(getString(R.string.gallery_permission))//permission denied
                } else {
                    Dialogs.alertDialogDeny(getString(R.string.gallery_permission), mContext!!)
                }
            }
        }
    }

    /**
     * Called by the PDF view once the document has loaded; nbPages is ignored.
     */
    override fun loadComplete(nbPages: Int) {
        Log.e("loadComplete", "loadComplete")
        hideLoader(Constants.LOADER_TYPE.NORMAL)
    }

    /**
     * Only logs when called.
     */
    override fun onDownloadComplete(file: File) {
        Log.e("onDownloadComplete", "onDownloadComplete")
    }
}
