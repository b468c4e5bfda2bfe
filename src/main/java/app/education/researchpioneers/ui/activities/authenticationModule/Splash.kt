/*
 * Launch screen that picks the first real screen. It applies the cached language, closes itself if
 * the task already has other activities on top of a launcher start, and handles a DEACTIVATE extra
 * by clearing stored data and opening Login. A logged-in user goes through a server status check
 * that leads either to Dashboard or to an account-deactivated dialog. A user who is not logged in
 * reaches Login after a delay posted on the Handler. Pending Handler posts are removed on back
 * press and in onDestroy, so the delayed launch cannot fire after the screen is gone.
 */
package app.education.researchpioneers.ui.activities.authenticationModule

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.models.responseModels.CheckDeactivateStatusPojo
import app.education.researchpioneers.ui.activities.common.Dashboard
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Splash : BaseActivity() {

    /**
     * Null until initialize runs, which is why startTimer, onBackPressed and onDestroy all check
     * it before use.
     */
    private var handler: Handler? = null
    /**
     * Delay in milliseconds before Login opens for a user who is not logged in.
     */
    private val TIME: Long = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero animation resources turn off the transition into this screen.
        overridePendingTransition(0, 0)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)

        //SETTING LANGUAGE BASED ON LANGUAGE CACHED IN SHARED PREFERENCE
        if (sp != null) {
            val res = mContext!!.resources
            val dm = res.displayMetrics
            val conf = res.configuration
            // The locale comes from the language cached under SP_locale. Updating the resource
            // configuration makes later getString calls return text in that language.
            conf.setLocale(Locale(sp!!.getString(SP_locale)))
            res.updateConfiguration(conf, dm)
        }

        if (!isTaskRoot()
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && intent.action!! == Intent.ACTION_MAIN
        ) {
            // When the launcher starts the app while its task already holds other activities, this
            // instance is not the task root. Finishing here brings back the existing task instead
            // of restarting the launch flow.
            finish()
            return
        }

        //CHECK IF INTENT CONTAINS DEACTIVATE FLAG
        if (intent != null && intent.getBooleanExtra("DEACTIVATE", false)) {
            //CLEARING SHARED PREFERENCE IF TRUE
            sp!!.clearData()
            // This closes this activity and the others below it in the task. Login is opened here,
            // since onDestroy would remove a delayed launch.
            startActivity(Intent(mContext, Login::class.java))
            finishAffinity()
            return
        }

        // Must run before startTimer; otherwise handler is null and the timer does nothing.
        initialize()
        if (sp!!.getBoolean(SP_isUserLoggedIn)) {
            if (checkInternetConnection())
                // When offline, only a dialog is shown and no screen is opened.
                checkDeactivateStatus()
            else
                Dialogs.alertDialogWithOk(getString(R.string.no_internet), mContext!!)
        } else
            startTimer()
    }


    /*
        Method to call checkDeactivateStatus API
    */
    private fun checkDeactivateStatus() {
        // The user id is taken from the user model stored in shared preferences and converted to
        // Int, and it is sent along with the stored user type.
        call = (
            api!!.checkDeactivateStatusAPI(
                API_USERNAME,
                API_PASSWORD,
                "checkstatus",
                Common.getUserModelFromSharedPreference(sp!!).id!!.toInt(),
                sp!!.getString(SP_userType)
            )
        )
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    val gson = GsonBuilder()
                        .setLenient()
                        .create()

                    val succObj: String? = response.body()?.string()
                    // The server's own code in result.responseCode chooses the route: "200" opens
                    // Dashboard, "401" clears stored data and shows the deactivated dialog, and
                    // any other value shows a generic error. On every error path the user stays on
                    // this screen.
                    if (response.code() == 200) {
                        val obj: CheckDeactivateStatusPojo = gson.fromJson(
                            succObj,
                            object : TypeToken<CheckDeactivateStatusPojo>() {}.type
                        )
                        //CHECKING RESULT
                        if (obj.result!!.responseCode == "200") {
                            //IF NOT DEACTIVATED
                            startActivity(Intent(mContext, Dashboard::class.java))
                            finishAffinity()
                        } else if (obj.result!!.responseCode == "401") {
                            //IF DEACTIVATED
                            sp!!.clearData()
                            val dialog: AlertDialog = Dialogs.alertDialogWithOkAndAction(
                                getString(R.string.account_deactivated),
                                mContext!!
                            )
                            // The negative button's listener is replaced so that tapping it
                            // dismisses the dialog and closes every activity in the task, leaving
                            // the app with its stored data already cleared.
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setOnClickListener {
                                    dialog.dismiss()
                                    finishAffinity()
                                }
                        } else {
                            Dialogs.alertDialogWithOk(
                                getString(R.string.something_went_wrong),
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
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // A cancelled status call stays silent; other failures show the generic error.
                if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
            }
        })
    }

    private fun initialize() {
        // The no-argument Handler binds to the calling thread's Looper. Here that is the main
        // thread, so the delayed Runnable runs on the UI thread.
        handler = Handler()
    }

    /*
        Method to start timer
        This method will be triggered whenever user is not logged in
    */
    private fun startTimer() {
        if (handler != null)
            // After TIME milliseconds, this opens Login and finishes every activity in the task.
            handler!!.postDelayed(Runnable {
                startActivity(Intent(mContext, Login::class.java))
                finishAffinity()
            }, TIME)
    }

    /*
        Override method to dismiss splash screen on back press
    */
    override fun onBackPressed() {
        super.onBackPressed()
        if (handler != null)
            // Passing null removes every pending post, including the delayed Login launch, so
            // backing out does not reopen Login.
            handler!!.removeCallbacksAndMessages(null)
    }

    /*
        Override method to dismiss splash screen while destroying
    */
    override fun onDestroy() {
        super.onDestroy()
        if (handler != null)
            // Also removes the pending Login launch when the screen is destroyed by any other
            // route.
            handler!!.removeCallbacksAndMessages(null)
    }
}
