/*
 * Base screen that sets up shared storage, a network client and common UI helpers for the
 * activities that extend it. onCreate plays the entry animation, then builds the SharedPref and
 * the Retrofit API before a subclass's own onCreate body runs. The loader views start null, so a
 * subclass must assign the matching one before calling showLoader or hideLoader, or the !! throws.
 * The single tracked request in call is cancelled when the screen is destroyed or the user goes
 * back.
 */
package app.education.researchpioneers.core

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.RetrofitInterface
import app.education.researchpioneers.utils.SharedPref
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit

open class BaseActivity : AppCompatActivity(), Constants {

    var api: RetrofitInterface? = null
    /**
     * Only the request last stored here is cancelled by onDestroy and onBackPressed; an earlier
     * one that was overwritten keeps running.
     */
    var call: Call<ResponseBody>? = null
    var sp: SharedPref? = null
    var mContext: Activity? = null
    /**
     * These four views stay null until a subclass assigns them; each loader type touches only its
     * own view.
     */
    var loader: ConstraintLayout? = null
    var loadMore: ConstraintLayout? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    var loaderWhite: ConstraintLayout? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.stays)
        initializeVariables()
    }

    private fun initializeVariables() {
        mContext = this
        // Subclasses that call super.onCreate first can use sp and api as soon as it returns.
        sp = SharedPref(mContext!!)
        api = retrofitCall().create(RetrofitInterface::class.java)
    }

    fun registerFCM() {
        val accessToken = sp!!.getString(SP_accessToken)
        // A token is fetched only when the stored one is blank after trimming, so "  " counts as
        // missing and a saved token stops later fetches.
        if (accessToken.trim() == "") {
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(mContext!!, { instanceIdResult ->
                    Log.e("instanceIdResult: ", "Token received")
                    // The listener is tied to this activity, so a result arriving after the
                    // activity has stopped is not saved.
                    sp!!.setString(SP_accessToken, instanceIdResult.token)
                })
        }
    }

    private fun retrofitCall(): Retrofit {
        // Both the read and the connect timeout are 40 seconds; with no converter added, calls
        // return a raw ResponseBody.
        val client = OkHttpClient.Builder()
                .readTimeout(40, TimeUnit.SECONDS)
                .connectTimeout(40, TimeUnit.SECONDS)
                .build()

        return Retrofit.Builder()
            .baseUrl(BaseURL)
            .client(client)
            .build()
    }

    /**
     * Only NORMAL, PAGINATION and SWIPE change a view; any other type only clears the refresh
     * indicator.
     */
    fun showLoader(loader_type: Constants.LOADER_TYPE) {
        if (loader_type == Constants.LOADER_TYPE.NORMAL) {
            loader!!.visibility = View.VISIBLE
        } else if (loader_type == Constants.LOADER_TYPE.PAGINATION) {
            loadMore!!.visibility = View.VISIBLE
        } else if (loader_type == Constants.LOADER_TYPE.SWIPE) {
            swipeRefresh!!.isRefreshing = true
        }
        // Another loader replaces a running pull-to-refresh indicator
        if (loader_type != Constants.LOADER_TYPE.SWIPE && swipeRefresh != null)
            if (swipeRefresh!!.isRefreshing) swipeRefresh!!.isRefreshing = false
    }

    fun showWhiteLoader() {
        loaderWhite!!.visibility = View.VISIBLE
    }

    fun hideWhiteLoader() {
        loaderWhite!!.visibility = View.GONE
    }

    fun hideLoader(loader_type: Constants.LOADER_TYPE) {
        if (loader_type == Constants.LOADER_TYPE.NORMAL) {
            loader!!.visibility = View.GONE
        } else if (loader_type == Constants.LOADER_TYPE.PAGINATION) {
            loadMore!!.visibility = View.GONE
        } else if (loader_type == Constants.LOADER_TYPE.SWIPE) {
            swipeRefresh!!.isRefreshing = false
        }
        // Hiding any type also stops a running pull-to-refresh; the null check lets screens
        // without a swipe layout call this.
        if (swipeRefresh != null)
            if (swipeRefresh!!.isRefreshing) swipeRefresh!!.isRefreshing = false
    }

    fun showToast(message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }

    fun showSnackBar(v: View, message: String) {
        Snackbar.make(v, message, Snackbar.LENGTH_SHORT).show()
    }

    fun checkInternetConnection(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // True only when there is an active network that is both available and connected; no
        // active network gives false.
        if (connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo.isAvailable
            && connectivityManager.activeNetworkInfo.isConnected
        )
            return true
        else
            return false
    }

    fun hideKeyboard() {
        val imm = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //The window token is taken from the currently focused view; without one there is nothing to hide.
        if (mContext!!.currentFocus != null) {
            imm.hideSoftInputFromWindow(mContext!!.currentFocus!!.windowToken, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (call != null)
            call!!.cancel()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The reverse of the entry animation: the screen below stays in place while this one
        // slides out to the right.
        overridePendingTransition(R.anim.stays, R.anim.slide_out_to_right)
        if (call != null)
            call!!.cancel()
    }
}
