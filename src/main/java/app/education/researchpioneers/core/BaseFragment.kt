/*
 * Base for fragments that need shared helpers: once the view exists it creates the SharedPref
 * wrapper and a Retrofit API. Code outside this class assigns the loader views and `call`, then
 * turns progress indicators on and off through showLoader and hideLoader. It also offers toast,
 * snackbar, keyboard and connectivity helpers, and cancels the pending request as the fragment
 * winds down.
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
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.RetrofitInterface
import app.education.researchpioneers.utils.SharedPref
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit

/**
 * Implementing Constants is what makes BaseURL and LOADER_TYPE reachable without qualification.
 */
open class BaseFragment : Fragment(), Constants {

    var sp: SharedPref? = null
    /**
     * Nothing here assigns the three loader views, so they must be set before showLoader or
     * hideLoader is called with the matching type, or the `!!` throws.
     */
    var loader: ConstraintLayout? = null
    var loadMore: ConstraintLayout? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    var mContext: Activity? = null
    var api: RetrofitInterface? = null
    /**
     * Only one request is tracked, so only the most recently assigned call gets cancelled.
     */
    var call: Call<ResponseBody>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the fragment is attached to a context that is not an Activity.
        mContext = context as Activity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeVariable()
    }

    private fun initializeVariable() {
        mContext = activity
        // Throws if the fragment is no longer attached, because activity is then null.
        sp = SharedPref(mContext!!)
        // A new OkHttp client and Retrofit instance are built on every onViewCreated.
        api = retrofitCall().create(RetrofitInterface::class.java)
    }

    // ---- RetroFit Provider using OkHTTP3 ----
    private fun retrofitCall(): Retrofit {
        // Read and connect timeouts are both 40 seconds.
        val client = OkHttpClient.Builder().readTimeout(40, TimeUnit.SECONDS).connectTimeout(40, TimeUnit.SECONDS).build()
        return Retrofit.Builder().baseUrl(BaseURL).client(client).build()
    }

    fun showLoader(loader_type: Constants.LOADER_TYPE) {
        if (loader_type == Constants.LOADER_TYPE.NORMAL) {
            loader!!.visibility = View.VISIBLE
        } else if (loader_type == Constants.LOADER_TYPE.PAGINATION) {
            loadMore!!.visibility = View.VISIBLE
        } else if (loader_type == Constants.LOADER_TYPE.SWIPE) {
            swipeRefresh!!.isRefreshing = true
        }
        // Another loader replaces a running pull-to-refresh indicator
        if (loader_type != Constants.LOADER_TYPE.SWIPE && null != swipeRefresh) {
            if (swipeRefresh!!.isRefreshing) swipeRefresh!!.isRefreshing = false
        }
    }

    fun hideLoader(loader_type: Constants.LOADER_TYPE) {
        if (loader_type == Constants.LOADER_TYPE.NORMAL) {
            loader!!.visibility = View.GONE
        } else if (loader_type == Constants.LOADER_TYPE.PAGINATION) {
            loadMore!!.visibility = View.GONE
        } else if (loader_type == Constants.LOADER_TYPE.SWIPE) {
            swipeRefresh!!.isRefreshing = false
        }
        // Pull-to-refresh is stopped whichever loader type was hidden.
        if (null != swipeRefresh) {
            if (swipeRefresh!!.isRefreshing) swipeRefresh!!.isRefreshing = false
        }
    }

    fun showToast(message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }

    fun showSnackBar(v: View, message: String) {
        Snackbar.make(v, message, Snackbar.LENGTH_SHORT).show()
    }

    fun checkInternetConnection(): Boolean {
        val connectivityManager = mContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // True only when an active network exists and reports both available and connected.
        return connectivityManager.activeNetworkInfo != null
                && connectivityManager.activeNetworkInfo!!.isAvailable
                && connectivityManager.activeNetworkInfo!!.isConnected
    }

    fun hideKeyboard() {
        val imm = mContext!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is no window token, so nothing is hidden.
        if (null != mContext!!.currentFocus) {
            imm.hideSoftInputFromWindow(mContext!!.currentFocus!!.windowToken, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The same cancel runs in onDestroyView, onDestroy and onDetach, so the earliest of these
        // stops the request.
        call?.cancel()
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
