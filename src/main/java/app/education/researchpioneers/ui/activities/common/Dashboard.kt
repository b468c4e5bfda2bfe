/*
 * onCreate wires the drawer toggle and the menu, then shows the first fragment, chosen from the
 * stored user type. onResume fills the header from the stored user model. A drawer choice goes
 * through MainFragmentHelper to an index, which picks both the fragment and the toolbar title. The
 * LOGOUT index instead posts logoutAPI and, on success, clears the stored session and restarts at
 * Login. Activity and permission results are passed on to whichever fragment currently fills
 * flContainer.
 */
package app.education.researchpioneers.ui.activities.common

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.core.MainFragmentHelper
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.models.responseModels.LogoutPojo
import app.education.researchpioneers.ui.activities.authenticationModule.Login
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.navigation.NavigationView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_dashboard.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hosts the drawer fragments of MainFragmentHelper. Students start on Find your teacher, teachers
 * on Requests.
 */
class Dashboard : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        loader = findViewById<ConstraintLayout>(R.id.layoutLoader)
        // The empty click listener makes the loader overlay take every tap, so the views under it
        // can't be pressed while a call runs.
        loader!!.setOnClickListener { }
        setSupportActionBar(toolbar)
        // syncState, called after the toggle is added as a drawer listener, sets the toolbar icon
        // to match the drawer's current state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        navigationView.setNavigationItemSelectedListener(this)
        // The drawer closes before ViewAndEditProfile starts, so it isn't left open when the user
        // comes back.
        navigationView.getHeaderView(0).setOnClickListener {
            drawerLayout.closeDrawer(GravityCompat.START)
            startActivity(Intent(mContext, ViewAndEditProfile::class.java))
        }
        // Any stored type other than STUDENT counts as a teacher here, so those users don't see
        // Find your teacher.
        val isStudent = sp!!.getString(SP_userType) == STUDENT
        navigationView.menu.findItem(R.id.miFindYourTeacher).isVisible = isStudent
        val first = if (isStudent) R.id.miFindYourTeacher else R.id.miRequests
        navigationView.setCheckedItem(first)
        showFragment(MainFragmentHelper.getFragmentIndex(first))
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so a profile edit shows in the header.
        val user = Common.getUserModelFromSharedPreference(sp!!)
        val header = navigationView.getHeaderView(0)
        header.findViewById<TextView>(R.id.tvName).text = user.name
        header.findViewById<TextView>(R.id.tvEmail).text = user.email
        // An empty profileImage leaves the layout's default picture in place instead of loading an
        // empty URI.
        if (user.profileImage != "") header.findViewById<SimpleDraweeView>(R.id.ivUserPic).setImageURI(user.profileImage)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerLayout.closeDrawer(GravityCompat.START)
        val index = MainFragmentHelper.getFragmentIndex(item.itemId)
        // LOGOUT has no fragment.
        if (index == LOGOUT) {
            logout()
            // Returning false keeps the logout item from being shown as checked, so the highlight
            // stays on the current fragment.
            return false
        }
        showFragment(index)
        return true
    }

    private fun showFragment(index: Int) {
        // replace removes the previous fragment. Nothing is added to the back stack, so Back
        // leaves the activity instead of returning to the previous fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flContainer, MainFragmentHelper.getFragmentForIndex(index)).commit()
        supportActionBar?.title = MainFragmentHelper.getFragmentTextForIndex(index, mContext!!)
    }

    private fun logout() {
        // With no connection, only a dialog is shown: no call is made and the loader never
        // appears.
        if (!checkInternetConnection()) {
            Dialogs.alertDialogWithOk(getString(R.string.no_internet), mContext!!)
            return
        }
        showLoader(Constants.LOADER_TYPE.NORMAL)
        // The Call is stored in call before it is enqueued, and onFailure stays silent if that
        // call was cancelled.
        call = api!!.logoutAPI(API_USERNAME, API_PASSWORD, "logout", Common.getUserModelFromSharedPreference(sp!!).id)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // The body can be read only once, so it is read into string before parsing.
                    // Lenient Gson accepts slightly malformed JSON.
                    val gson = GsonBuilder().setLenient().create()
                    val string: String? = response.body()?.string()
                    // Only HTTP 200 is parsed. Any other status shows the generic error, and so
                    // does a parse failure or a null result, through the catch.
                    if (response.code() == 200) {
                        val data: LogoutPojo = gson.fromJson(string, object : TypeToken<LogoutPojo>() {}.type)
                        // Success needs both HTTP 200 and a responseCode of "200" in the body;
                        // otherwise the server's own message is shown.
                        if (data.result!!.responseCode == "200") {
                            // The push token and the language belong to the device, not the session.
                            val accessToken = sp!!.getString(SP_accessToken)
                            val locale = sp!!.getString(SP_locale)
                            // clearData wipes every key, so the two values read just above are
                            // written back straight after.
                            sp!!.clearData()
                            sp!!.setString(SP_accessToken, accessToken)
                            sp!!.setString(SP_locale, locale)
                            startActivity(Intent(mContext, Login::class.java))
                            // finishAffinity closes this activity and the ones beneath it in the
                            // task, so Back from Login can't return to the dashboard.
                            finishAffinity()
                        } else {
                            Dialogs.alertDialogWithOk(data.result!!.response!!, mContext!!)
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                } catch (e: Exception) {
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }
                // This runs after every branch, the catch included, so the loader never stays up
                // after a response.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideLoader(Constants.LOADER_TYPE.NORMAL)
                // A cancelled call hides the loader without showing a dialog.
                if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
            }
        })
    }

    // The fragments' image chooser asks for permissions and results through this activity.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragment now in flContainer receives the result; if the container is empty, the
        // result is dropped.
        supportFragmentManager.findFragmentById(R.id.flContainer)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded the same way, so a fragment's permission request made through this activity
        // gets its answer.
        supportFragmentManager.findFragmentById(R.id.flContainer)
            ?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        // Back first closes an open drawer, and only the next press leaves the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START)
        else super.onBackPressed()
    }
}
