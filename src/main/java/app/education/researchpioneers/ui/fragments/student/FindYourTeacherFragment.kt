/*
 * Lets a student search for teachers by an optional country and an optional subject, shows the
 * results in a paged list, and opens a detail screen for the tapped teacher. When the view is
 * created, the list and listeners are wired, then countries and subjects are fetched in parallel
 * to fill two spinners, each with a placeholder at position 0. Closing the search panel, swiping
 * to refresh or scrolling near the end runs the teacher search. The search reads the spinner
 * selections into country and subject and sends page as an item offset. Page 0 replaces
 * allTeachers, any other page appends to it, and loaderType picks which loader the search shows
 * and hides.
 */
package app.education.researchpioneers.ui.fragments.student

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.education.researchpioneers.R
import app.education.researchpioneers.adapters.FindYourTeacherAdapter
import app.education.researchpioneers.adapters.SpinnerAdapter
import app.education.researchpioneers.core.BaseFragment
import app.education.researchpioneers.interfaces.Constants.LOADER_TYPE
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType
import app.education.researchpioneers.models.CountryModel
import app.education.researchpioneers.models.SubjectsModel
import app.education.researchpioneers.models.UserModel
import app.education.researchpioneers.models.responseModels.CountryPojo
import app.education.researchpioneers.models.responseModels.FindTeacherPojo
import app.education.researchpioneers.models.responseModels.SubjectsPojo
import app.education.researchpioneers.ui.activities.teacherModule.SeeTeacherDetails
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs
import app.education.researchpioneers.utils.EndlessRecyclerViewScrollListener
import app.education.researchpioneers.utils.expandableLayout.ExpandableLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnRefreshListener so that setListeners can register the fragment itself with the
 * swipe layout.
 */
class FindYourTeacherFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private var adapter: FindYourTeacherAdapter? = null
    /**
     * An item offset, not a page number: 0 for a fresh search, otherwise allTeachers.size, e.g. 40
     * after two full pages of 20.
     */
    private var page = 0
    /**
     * Size of the last teacher response. onLoadMore fetches more only when it is exactly 20, and
     * it starts at 0, so no paging happens before a first search returns a full page.
     */
    private var dataInThisPage = 0
    /**
     * True from the start of a teacher request until its response or failure, so scrolling cannot
     * start a second overlapping page request.
     */
    private var isLoading = false
    /**
     * Number of country/subject lookups still open; the normal loader hides only when it falls
     * back to 0.
     */
    private var loaderCount = 0
    private var layoutManager: LinearLayoutManager? = null
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * The adapter is built on this same list, so it must be changed in place (clear/addAll) and
     * never reassigned.
     */
    private val allTeachers = ArrayList<UserModel>()
    /**
     * Parallel to countriesListString, which has an extra placeholder at index 0, so spinner
     * position p maps to countriesList[p - 1].
     */
    private val countriesList = ArrayList<CountryModel>()
    private val countriesListString = ArrayList<String>()
    private val allSubjects = ArrayList<SubjectsModel>()
    private val allSubjectsString = ArrayList<String>()
    /**
     * Search filters sent to the API; an empty string means no filter. subject holds a subject
     * name while country holds a country id as text.
     */
    private var subject = ""
    private var country = ""
    /**
     * Chooses which loader callGetTeachersAPI shows and hides: NORMAL for panel searches,
     * PAGINATION for scrolling, SWIPE for refresh.
     */
    private var loaderType = LOADER_TYPE.NORMAL
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_find_your_teacher, null, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu would not run and the reset item would never appear.
        setHasOptionsMenu(true)
        loader = view.findViewById<ConstraintLayout>(R.id.layoutLoader)
        loadMore = view.findViewById<ConstraintLayout>(R.id.loadMoreLayout)
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout)
        Common.setSwipeRefreshLayout(swipeRefresh!!, mContext!!)
        // setAdapter must run before setListeners, because the scroll listener is built from
        // layoutManager, which setAdapter creates; the other order would fail on layoutManager!!.
        setAdapter()
        setListeners()
        // No teacher search starts here; the list fills only after the panel is closed or the list
        // is refreshed.
        if (checkInternetConnection()) {
            getAllCountries()
            getAllSubjects()
        } else
            showSnackBar(requireView().findViewById<View>(R.id.layoutLoader), getString(R.string.no_internet))
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_reset, menu)
        val resetItem = menu.findItem(R.id.miReset)
        // The reset item shows only while the search panel is expanded; openOrCloseSearchLayout
        // invalidates the menu so this check reruns after each toggle.
        resetItem.isVisible = requireView().findViewById<ExpandableLayout>(R.id.expandableLayout).isExpanded
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.miReset)
            resetData()
        return super.onOptionsItemSelected(item)
    }


    /**
     * this function is used to reset all data inside expandable layout
     */
    private fun resetData() {
        // New adapters return each spinner to its first entry, the placeholder, which clears both
        // filters on screen.
        setCountrySpinnerAdapter()
        setSubjectSpinnerAdapter()
        // callGetTeachersAPI sets these again from the spinners, now on their placeholders.
        country = ""
        subject = ""
        page = 0
        // Reset is only reachable while the panel is expanded, so this toggle collapses it and
        // starts a fresh search at page 0 with no filters.
        openOrCloseSearchLayout()
    }

    /**
     * this function is used to set all listeners
     */
    private fun setListeners() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.fabSearch).setOnClickListener { openOrCloseSearchLayout() }
        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager!!) {
            override fun onLoadMore(pageInt: Int, totalItemsCount: Int, view: RecyclerView) {
                // Example: the first search returns 20, so dataInThisPage is 20 and scrolling
                // fetches from offset 20. If that page returns 7, dataInThisPage becomes 7 and
                // paging stops.
                if (!isLoading && dataInThisPage == 20) {
                    loaderType = LOADER_TYPE.PAGINATION
                    page = allTeachers.size
                    checkInternetForTeacherAPI()
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvTeachers).addOnScrollListener(scrollListener!!)
    }


    /**
     * This function is used to set adapter of teachers Recycler view
     */
    private fun setAdapter() {
        adapter = FindYourTeacherAdapter(object : OnItemClickListenerWithType {
            override fun onItemClick(position: Int, type: Int) {
                // position indexes allTeachers directly, which is valid because the adapter shows
                // this same list.
                startActivity(Intent(mContext, SeeTeacherDetails::class.java).putExtra("TEACHER_ID", allTeachers[position].id))
            }
        }, allTeachers)
        requireView().findViewById<RecyclerView>(R.id.rvTeachers).adapter = adapter
        layoutManager = LinearLayoutManager(mContext)
        layoutManager!!.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvTeachers).layoutManager = layoutManager
    }


    /**
     * This function is used to get all countries from API
     */
    private fun getAllCountries() {
        showNormalLoader()
        // call is a shared field, so each later request overwrites this reference.
        call = api!!.getAllCountriesAPI(API_USERNAME, API_PASSWORD, "getcountries")
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val gson = GsonBuilder().setLenient().create()
                    // The body is read once into a string before the status check.
                    val serverResponse = response.body()?.string()
                    if (response.code() == 200) {
                        val model: CountryPojo = gson.fromJson(serverResponse, object : TypeToken<CountryPojo>() {}.type)
                        countriesList.clear()
                        // A missing result or response throws here; the catch below turns it into
                        // the error dialog.
                        countriesList.addAll(model.result!!.response!!)
                        // An empty country list leaves the spinner texts and adapter as they were.
                        if (countriesList.size > 0) {
                            countriesListString.clear()
                            for (model in countriesList)
                                countriesListString.add(model.name!!)
                            // The placeholder goes in after the names, so every real name sits one
                            // index above its entry in countriesList.
                            countriesListString.add(0, "Select Country")
                            setCountrySpinnerAdapter()
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                } catch (e: Exception) {
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }
                // Runs after success and after a handled error alike, and onFailure also
                // decrements, so each lookup lowers loaderCount exactly once.
                hideNormalLoader()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A network failure only ends the loader; no message is shown.
                hideNormalLoader()
            }
        })
    }


    /**
     * This function is used to get all subjects from API
     */
    private fun getAllSubjects() {
        showNormalLoader()
        // Follows the same steps as getAllCountries, but for subjects and the subject spinner.
        call = api!!.getAllSubjectsAPI(API_USERNAME, API_PASSWORD, "getsubjects")
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val gson = GsonBuilder().setLenient().create()
                    val serverResponse = response.body()?.string()
                    if (response.code() == 200) {
                        val model: SubjectsPojo = gson.fromJson(serverResponse, object : TypeToken<SubjectsPojo>() {}.type)
                        allSubjects.clear()
                        allSubjects.addAll(model.result!!.response!!)
                        if (allSubjects.size > 0) {
                            allSubjectsString.clear()
                            for (model in allSubjects)
                                allSubjectsString.add(model.name!!)
                            allSubjectsString.add(0, "Select Subject")
                            setSubjectSpinnerAdapter()
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                } catch (e: Exception) {
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }
                hideNormalLoader()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideNormalLoader()
            }
        })
    }


    /**
     * This function is used to show normal loader
     * we are using loader counts because of there are many API calls simultaneously
     */
    private fun showNormalLoader() {
        // Example: both lookups start, so the count goes to 2. The first to finish lowers it to 1
        // and the loader stays; the second lowers it to 0 and hides it.
        loaderCount++
        showLoader(LOADER_TYPE.NORMAL)
    }


    /**
     * This function is used to hide normal
     * we are using loader counts because of there are many API calls simultaneously
     */
    private fun hideNormalLoader() {
        loaderCount--
        if (loaderCount == 0)
            hideLoader(LOADER_TYPE.NORMAL)
    }


    /**
     * This function is used to set country spinner's adapter
     */
    private fun setCountrySpinnerAdapter() {
        // This local adapter shadows the teachers-list field of the same name; the field is not
        // changed.
        var adapter = SpinnerAdapter(mContext!!, R.layout.spinner_text_view_white, countriesListString)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spCountry).adapter = adapter
    }


    /**
     * This function is set adapter of subject spinner
     */
    private fun setSubjectSpinnerAdapter() {
        var adapter = SpinnerAdapter(mContext!!, R.layout.spinner_text_view_white, allSubjectsString)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spSubject).adapter = adapter
    }


    /**
     * This function is used to expand/collapse search layout
     */
    private fun openOrCloseSearchLayout() {
        // Flips the panel between expanded and collapsed, with animation.
        requireView().findViewById<ExpandableLayout>(R.id.expandableLayout).setExpanded(!requireView().findViewById<ExpandableLayout>(R.id.expandableLayout).isExpanded, true);
        // A panel toggle always starts a fresh search, so it uses the normal loader rather than
        // the pagination or swipe one.
        loaderType = LOADER_TYPE.NORMAL
        // Rebuilds the options menu so that the reset item's visibility follows the panel state.
        mContext!!.invalidateOptionsMenu()
        // A search runs only when the panel reports collapsed after the toggle, so closing the
        // panel is what applies the chosen filters.
        if (!requireView().findViewById<ExpandableLayout>(R.id.expandableLayout).isExpanded) {
            page = 0
            checkInternetForTeacherAPI()
        }
    }


    /**
     * This function is used to get all teachers from API
     */
    private fun callGetTeachersAPI() {
        if (requireView().findViewById<Spinner>(R.id.spSubject).selectedItemPosition > 0) {
            // Spinner position 0 is the "Select Subject" placeholder, so the list index is one
            // less. The placeholder, or an empty spinner at -1, searches with no subject.
            subject = allSubjects[requireView().findViewById<Spinner>(R.id.spSubject).selectedItemPosition - 1].name!!
        } else subject = ""
        if (requireView().findViewById<Spinner>(R.id.spCountry).selectedItemPosition > 0) {
            // Unlike the subject, the country filter sends the country's id, not its name.
            country = countriesList[requireView().findViewById<Spinner>(R.id.spCountry).selectedItemPosition - 1].id!!.toString()
        } else country = ""
        // Not counted by loaderCount; the same loaderType is passed to hideLoader when the request
        // ends.
        showLoader(loaderType)
        isLoading = true
        call = api!!.findTeachersAPI(API_USERNAME, API_PASSWORD, "searchteacher", country, subject, page)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Cleared before parsing so that an exception below cannot leave pagination
                // blocked.
                isLoading = false
                try {
                    val gson = GsonBuilder().setLenient().create()
                    val serverResponse = response.body()?.string()
                    // Two checks must pass: the HTTP status and the responseCode string inside the
                    // body.
                    if (response.code() == 200) {
                        val model: FindTeacherPojo = gson.fromJson(serverResponse, object : TypeToken<FindTeacherPojo>() {}.type)
                        if (model.result!!.responseCode == "200") {
                            // Page 0 means a fresh search, so the scroll listener's state and the
                            // old results are cleared before the new ones are added.
                            if (page == 0) {
                                scrollListener!!.resetState()
                                allTeachers.clear()
                            }

                            allTeachers.addAll(model.result!!.response!!)
                            // Feeds the full-page test in onLoadMore.
                            dataInThisPage = model.result!!.response!!.size
                            // An empty result hides the list and shows the clSearchText view
                            // instead.
                            if (!allTeachers.isEmpty()) {
                                adapter!!.notifyDataSetChanged()
                                requireView().findViewById<RecyclerView>(R.id.rvTeachers).visibility = View.VISIBLE
                                requireView().findViewById<ConstraintLayout>(R.id.clSearchText).visibility = View.GONE
                            } else {
                                requireView().findViewById<RecyclerView>(R.id.rvTeachers).visibility = View.GONE
                                requireView().findViewById<ConstraintLayout>(R.id.clSearchText).visibility = View.VISIBLE
                            }
                        } else if (page == 0) {
                            requireView().findViewById<RecyclerView>(R.id.rvTeachers).visibility = View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.clSearchText).visibility = View.VISIBLE
                            showToast("${model.result!!.response_message}")
                        }
                    } else {
                        Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    }
                } catch (e: Exception) {
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }
                // Reached after success and after a handled error, so the loader chosen for this
                // request is always hidden.
                hideLoader(loaderType)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // As with the lookups, a network failure shows no message; it only ends loading.
                isLoading = false
                hideLoader(loaderType)
            }
        })
    }


    /**
     * This function is used to get Teachers from API
     * if internet is not available we will show toast with message
     */
    private fun checkInternetForTeacherAPI() {
        // Shared entry point for panel, scroll and refresh searches; without a connection it shows
        // a toast and leaves page and the list as they are.
        if (checkInternetConnection()) {
            callGetTeachersAPI()
        } else
            showToast(getString(R.string.no_internet))
    }


    /**
     * This onRefresh method will be called when user swipe to refresh recycler view
     */
    override fun onRefresh() {
        // Starts over from offset 0 with the current spinner filters, using the swipe loader.
        loaderType = LOADER_TYPE.SWIPE
        this.page = 0
        checkInternetForTeacherAPI()
    }

}
