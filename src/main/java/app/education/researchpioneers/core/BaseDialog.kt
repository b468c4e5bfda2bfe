/*
 * Provides a base dialog fragment that subclasses extend to get a shared API interface,
 * preferences helper, loader toggling, user messages, a connectivity check and keyboard hiding.
 * The host activity is stored in onAttach and again in onViewCreated, where the preferences helper
 * and API interface are built, so those stay null until the view exists. Subclasses must assign
 * loader before showing or hiding it, and keep any running request in call so the lifecycle
 * callbacks can cancel it.
 */
package app.education.researchpioneers.core

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.RetrofitInterface
import app.education.researchpioneers.utils.SharedPref

import com.google.android.material.snackbar.Snackbar

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit

open class BaseDialog : DialogFragment(), Constants {

    var sp: SharedPref? = null
    var mContext: Activity? = null
    var loader: ConstraintLayout? = null
    var api: RetrofitInterface? = null
    /**
     * Holds the subclass's in-flight request; it is cancelled when the view, fragment or
     * attachment ends.
     */
    var call: Call<ResponseBody>? = null

    /*
    Method used for initialize all variable
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeVariable()
    }

    private fun initializeVariable() {
        mContext = activity
        // Throws if the fragment is not attached to an activity.
        sp = SharedPref(mContext!!)
        api = retrofitCall().create(RetrofitInterface::class.java)
    }

    /*
    Used for create a retrofit call and setup http client
     */
    private fun retrofitCall(): Retrofit {

        // Uses 40-second read and connect timeouts; a new client is built each time the view is
        // created.
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(40, TimeUnit.SECONDS)
            .connectTimeout(40, TimeUnit.SECONDS)
            .build()
        // No converter factory is added, so responses arrive as raw ResponseBody.
        return Retrofit.Builder()
            .baseUrl(BaseURL)
            .client(okHttpClient)
            .build()
    }

    /*
    Show the loader for background tasks
     */
    fun showLoader() {
        // Throws a NullPointerException if no subclass has set loader.
        loader!!.visibility = View.VISIBLE
    }

    /*
    Hide the loader for background tasks
     */
    fun hideLoader() {
        loader!!.visibility = View.GONE
    }

    /*
    Display the message to application user
     */
    fun showToast(message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }

    /*
    Display the message to application user
     */
    fun showSnackBar(v: View, message: String) {
        Snackbar.make(v, message, Snackbar.LENGTH_SHORT).show()
    }

    /*
    Check the network connection is there or not
     */
    fun checkInternetConnection(): Boolean {
        val connectivityManager =
            mContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns true only when an active network exists and is both available and connected.
        if (connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!
                .isAvailable && connectivityManager.activeNetworkInfo!!.isConnected
        ) {
            return true
        }
        return false
    }


    /*
    Method used to hide the keyboard
     */
    fun hideKeyboard() {
        // Check if no view has focus:
        val inputMethodManager =
            mContext!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        // Without a focused view there is no window token, so nothing is hidden.
        if (mContext!!.currentFocus != null)
            inputMethodManager.hideSoftInputFromWindow(
                mContext!!.currentFocus!!.windowToken,
                0
            )
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here, in onDestroyView and in onDetach stops the request at whichever
        // callback runs first.
        call?.cancel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a ClassCastException if the host context is not an Activity.
        mContext = context as Activity
    }

    override fun onDetach() {
        super.onDetach()
        call?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        call?.cancel()
    }
}
