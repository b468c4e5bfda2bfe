/*
 * Shows the signed-in user's requests in four status tabs, fetched from the server one page at a
 * time. Tab selection, swipe-to-refresh and onResume set page to 0, and the endless scroll
 * listener sets page to the number of items already loaded; each then calls checkInternet, which
 * runs getMainActivityList. Responses are parsed with Gson into allRequests, the same list the
 * adapter displays, so it is cleared only for page 0 and appended to otherwise. The scroll
 * listener and the response callback share isLoading, dataInThisPage and loaderType.
 */
package app.education.researchpioneers.ui.fragments.common

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.education.researchpioneers.R
import app.education.researchpioneers.adapters.RequestsAdapter
import app.education.researchpioneers.core.BaseFragment
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType
import app.education.researchpioneers.models.RequestModel
import app.education.researchpioneers.models.responseModels.GetRequestPojo
import app.education.researchpioneers.ui.activities.common.MainChatScreen
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs
import app.education.researchpioneers.utils.EndlessRecyclerViewScrollListener

import com.google.android.material.tabs.TabLayout
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestsFragment : BaseFragment(), TabLayout.OnTabSelectedListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Status codes sent to the server as the list filter; onTabSelected maps the third tab to "3"
     * and the fourth to "2", so the codes do not follow tab order.
     */
    private val ACCEPTED = "1"
    private val PENDING = "0"
    private val COMPLETED = "3"
    private val REJECTED = "2"
    private var adapter: RequestsAdapter? = null
    /**
     * The adapter holds this same instance, so it is only cleared or appended in place and then
     * notified; assigning a new list would leave the adapter showing the old one.
     */
    private val allRequests = ArrayList<RequestModel>()
    private var currentTab: String = ACCEPTED
    /**
     * Chooses which loading indicator showLoader and hideLoader use; every caller sets it before
     * checkInternet.
     */
    private var loaderType = Constants.LOADER_TYPE.NORMAL
    /**
     * An item offset, not a page number: after two full pages of 10 the scroll listener sets it to
     * 20. Zero means a fresh load that replaces the list.
     */
    private var page = 0
    /**
     * Size of the last successful response; further pages are fetched only while this is 10.
     */
    private var dataInThisPage = 0
    private var layoutManager: LinearLayoutManager? = null
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Set when a request starts and cleared on a response or a non-cancelled failure, so scrolling
     * cannot start a second paging request on top of one in flight.
     */
    private var isLoading = false

    override fun onRefresh() {
        page = 0
        loaderType = Constants.LOADER_TYPE.SWIPE
        checkInternet()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_requests, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loader = requireView().findViewById(R.id.layoutLoader)
        loadMore = requireView().findViewById(R.id.loadMoreLayout)
        swipeRefresh = requireView().findViewById(R.id.swipeRefreshLayout)
        Common.setSwipeRefreshLayout(swipeRefresh!!, mContext!!)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(this)

        // The tabs are added before setUpClicks attaches the tab listener, so adding them starts
        // no load; the first load comes from onResume. setAdapter must run before setUpClicks,
        // which dereferences layoutManager.
        setUpTabs()
        setAdapter()
        setUpClicks()
    }

    /**
     * Without a connection only a toast is shown; no loader appears and isLoading is left
     * unchanged.
     */
    private fun checkInternet() {
        if (checkInternetConnection()) {
            getMainActivityList()
        } else {
            showToast(getString(R.string.no_internet))
        }
    }

    private fun setUpClicks() {
        requireView().findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(this)
        // The empty listener consumes taps so views under the loader cannot be clicked while it
        // shows.
        loader!!.setOnClickListener { }
        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager!!) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Only fetch more when the previous page came back full; the offset is the loaded count
                if (!isLoading) {
                    // A 10-item response followed by a 7-item response stops paging; if the last
                    // page holds exactly 10, one more request is made, and it stops paging when it
                    // returns 0 items.
                    if (dataInThisPage == 10) {
                        loaderType = Constants.LOADER_TYPE.PAGINATION
                        // The onLoadMore page argument is not used; the qualified name is needed
                        // because that parameter shadows the field.
                        this@RequestsFragment.page = allRequests.size
                        checkInternet()
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvRequests)
            .addOnScrollListener(scrollListener!!)

    }

    private fun getMainActivityList() {
        showLoader(loaderType)
        isLoading = true
        // A request still on its way belongs to the old tab or page, so it is dropped.
        call?.cancel()
        // The stored user type picks the student or teacher endpoint; both receive the
        // credentials, the user id, the tab's status code and the offset.
        call = if (sp!!.getString(SP_userType) == STUDENT) {
            api!!.getStudentActivityMainList(
                API_USERNAME, API_PASSWORD,
                Common.getUserModelFromSharedPreference(sp!!).id!!.toString(),
                currentTab, page
            )
        } else {
            api!!.getTeacherActivityMainList(
                API_USERNAME, API_PASSWORD,
                Common.getUserModelFromSharedPreference(sp!!).id!!.toString(),
                currentTab, page
            )
        }

        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                isLoading = false
                try {
                    val gson = GsonBuilder().setLenient().create()
                    val stringResponse = response.body()?.string()
                    // The HTTP status is checked first, then the responseCode string inside the
                    // JSON body.
                    if (response.code() == 200) {
                        val pojo = gson.fromJson<GetRequestPojo>(
                            stringResponse,
                            object : TypeToken<GetRequestPojo>() {}.type
                        )
                        if (pojo.result!!.responseCode == "200") {
                            // For page 0, the scroll listener's state is reset and the list
                            // emptied, so a new tab or refresh replaces the content instead of
                            // appending to it.
                            if (page == 0) {
                                scrollListener!!.resetState()
                                allRequests.clear()
                            }
                            allRequests.addAll(pojo.result!!.response!!)
                            dataInThisPage = pojo.result!!.response!!.size
                            adapter!!.notifyDataSetChanged()
                            // Visibility depends on the whole list, not on this response, so an
                            // empty later page keeps the list shown.
                            if (allRequests.isNotEmpty()) {
                                requireView().findViewById<RecyclerView>(R.id.rvRequests)
                                    .visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tvNoData).visibility =
                                    View.GONE
                            } else {
                                requireView().findViewById<RecyclerView>(R.id.rvRequests)
                                    .visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.tvNoData).visibility =
                                    View.VISIBLE
                            }
                        } else {
                            // On the first page a non-200 result shows nothing and leaves the
                            // previous list and visibility as they were; only later pages show the
                            // server's message.
                            if (page != 0) {
                                Dialogs.alertDialogWithOk(
                                    pojo.result!!.response_message!!,
                                    mContext!!
                                )
                            }
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                } catch (e: Exception) {
                    // Any exception, including a null result or response hitting a !!, ends here
                    // with the generic dialog; the loader is still hidden below.
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }
                // Runs on every response path because the catch block does not return.
                hideLoader(loaderType)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A cancelled request was replaced or its screen left, so nothing is reset.
                if (call.isCanceled) return
                isLoading = false
                // A real network failure only hides the loader; no message is shown.
                hideLoader(loaderType)
            }

        })
    }


    private fun setAdapter() {
        adapter = RequestsAdapter(object : OnItemClickListenerWithType {
            // position indexes allRequests, which is the adapter's own list.
            override fun onItemClick(position: Int, type: Int) {
                startActivity(
                    Intent(
                        mContext!!, MainChatScreen::class.java
                    )
                        .putExtra(
                            "HIRE_ID", allRequests[position].id
                        )
                        .putExtra("TEACHER_ID", if (sp!!.getString(SP_userType)==STUDENT)
                             allRequests[position].teacherId
                            else
                                Common.getUserModelFromSharedPreference(sp!!).id!!.toString()
                        )
                        .putExtra("NAME", allRequests[position].name)
                        .putExtra("USER_PIC", allRequests[position].profileImage)
                )
            }

        }, allRequests)
        requireView().findViewById<RecyclerView>(R.id.rvRequests).adapter = adapter
        // Created here and reused by the scroll listener built in setUpClicks.
        layoutManager = LinearLayoutManager(mContext!!)
        layoutManager!!.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvRequests).layoutManager =
            layoutManager
    }

    /**
     * The order of these four tabs fixes the positions that onTabSelected maps to status codes.
     */
    private fun setUpTabs() {
        requireView().findViewById<TabLayout>(R.id.tabs)
            .addTab(
                requireView().findViewById<TabLayout>(R.id.tabs).newTab()
                    .setText(getString(R.string.accepted))
            )
        requireView().findViewById<TabLayout>(R.id.tabs)
            .addTab(
                requireView().findViewById<TabLayout>(R.id.tabs).newTab()
                    .setText(getString(R.string.pending))
            )
        requireView().findViewById<TabLayout>(R.id.tabs)
            .addTab(
                requireView().findViewById<TabLayout>(R.id.tabs).newTab()
                    .setText(getString(R.string.completed))
            )
        requireView().findViewById<TabLayout>(R.id.tabs)
            .addTab(
                requireView().findViewById<TabLayout>(R.id.tabs).newTab()
                    .setText(getString(R.string.rejected))
            )
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The else branch keeps the current tab; with only four tabs it is not reached.
        currentTab = when (tab.position) {
            0 -> ACCEPTED
            1 -> PENDING
            2 -> COMPLETED
            3 -> REJECTED
            else -> currentTab
        }
        page = 0
        loaderType = Constants.LOADER_TYPE.NORMAL
        checkInternet()
    }

    /**
     * Every resume, including the first display, reloads from offset 0 with the swipe indicator.
     */
    override fun onResume() {
        super.onResume()
        page = 0
        loaderType = Constants.LOADER_TYPE.SWIPE
        checkInternet()
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    /**
     * Reselecting the current tab does nothing, so it does not reload.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
