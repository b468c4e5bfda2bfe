/*
 * Shows a server-fetched list of subjects, lets the user tick any number of them, and returns the
 * ticked names to the caller as one comma-separated string. onCreate reads names passed in by the
 * caller, binds the adapter to allSubjects, then starts the fetch. When the fetch succeeds, the
 * passed-in names are marked as selected and the done button is shown or hidden. The adapter and
 * this activity share the same allSubjects list, and taps come back through onItemClick. The
 * adapter must be set before the fetch, because the response handler dereferences it with !!.
 */
package app.education.researchpioneers.ui.activities.authenticationModule

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.education.researchpioneers.R
import app.education.researchpioneers.adapters.SubjectsAdapter
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType
import app.education.researchpioneers.models.SubjectsModel
import app.education.researchpioneers.models.responseModels.SubjectsPojo
import app.education.researchpioneers.utils.Dialogs

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectTeachingSubjects : BaseActivity(), OnItemClickListenerWithType {
    /**
     * Created in setAdapter and used with !! in the response and tap handlers, so those handlers
     * depend on setAdapter having run first.
     */
    private var adapter: SubjectsAdapter? = null
    /**
     * Holds the names split from the PRE_SELECTED_SUBJECTS extra; after the fetch they are matched
     * against each subject's name.
     */
    private var preSelectedData = ArrayList<String>()
    /**
     * The one list the adapter shows. It is cleared and refilled in place, so the adapter keeps
     * the same instance and notifyDataSetChanged is enough to redraw it.
     */
    private val allSubjects = ArrayList<SubjectsModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_teaching_subjects)
        loader = findViewById(R.id.layoutLoader)
        setUpClicks()
        setAdapter()
        // getData runs before the fetch starts, so preSelectedData is filled before the response
        // handler reads it.
        getData()

        if (checkInternetConnection())
            getAllSubjects()
        else
            showSnackBar(findViewById(R.id.layoutLoader), getString(R.string.no_internet))

    }

    private fun getData() {
        if (intent != null && intent.getStringExtra("PRE_SELECTED_SUBJECTS") != null) {
            // The string is split on ", ", which is the same separator the done button joins with.
            // For example, "Math, Physics" becomes ["Math", "Physics"], so a returned string can
            // be passed back in to restore the same ticks.
            preSelectedData.addAll(intent.getStringExtra("PRE_SELECTED_SUBJECTS")!!.split(", "))
        }
    }

    private fun getAllSubjects() {
        showLoader(Constants.LOADER_TYPE.NORMAL)

        call = api!!.getAllSubjectsAPI(API_USERNAME, API_PASSWORD, "getsubjects")
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    val gson = GsonBuilder()
                        .setLenient()
                        .create()

                    // The body is read once, before the status check; an OkHttp ResponseBody can
                    // be consumed only one time.
                    val succObj: String? = response.body()?.string()
                    if (response.code() == 200) {
                        val obj: SubjectsPojo = gson.fromJson(
                            succObj,
                            object : TypeToken<SubjectsPojo>() {}.type
                        )

                        allSubjects.clear()
                        // If result or response is missing, the !! throws. The catch below then
                        // shows the generic error dialog instead of a list.
                        allSubjects.addAll(obj.result!!.response!!)

                        if (allSubjects.size > 0) {
                            // Ticks are applied only when names were passed in. Otherwise the
                            // parsed isSelected values stay as they are, and the done button is
                            // not updated here.
                            if (preSelectedData.size > 0) {
                                allSubjects.forEach {
                                    it.isSelected = preSelectedData.contains(it.name)
                                }
                                hideOrShowFab()
                            }

                            adapter!!.notifyDataSetChanged()
                            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rvSubjects).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.rvSubjects).visibility = View.GONE
                        }
                    } else {
                        Dialogs.alertDialogWithOk(
                            getString(R.string.something_went_wrong),
                            mContext!!
                        )
                    }
                } catch (e: Exception) {
                    Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
                    e.printStackTrace()
                }
                // This sits outside the try, so the loader is hidden after success, after a
                // non-200 code and after any caught exception.
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                hideLoader(Constants.LOADER_TYPE.NORMAL)
                // A cancelled call only hides the loader and shows no dialog.
                if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
            }
        })
    }

    private fun setAdapter() {
        adapter = SubjectsAdapter(allSubjects, this)
        findViewById<RecyclerView>(R.id.rvSubjects).adapter = adapter

        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = RecyclerView.VERTICAL

        findViewById<RecyclerView>(R.id.rvSubjects).layoutManager = layoutManager
    }


    private fun setUpClicks() {
        //ON BACK IMAGE VIEW CLICK
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        //ON DONE FAB CLICK
        findViewById<FloatingActionButton>(R.id.fabGo).setOnClickListener {
            var selectedSubjects = ""
            allSubjects.forEach {
                if (it.isSelected)
                    // This builds a string with a leading separator. For example, Math and Physics
                    // give ", Math, Physics", and substring(2) trims it to "Math, Physics". The
                    // button is hidden when no subject is ticked, so this path expects at least
                    // one selection.
                    selectedSubjects = "$selectedSubjects, ${it.name}"
            }

            val intent = Intent()
            intent.putExtra("SELECTED_SUBJECTS", selectedSubjects.substring(2, selectedSubjects.length))
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onItemClick(position: Int, flag: Int) {
        when (flag) {
            //WHEN A SUBJECT IS SELECTED
            SELECT_UNSELECT_SUBJECT -> {
                // Flips the tapped subject, redraws only that row, then recounts the selections to
                // set the button's visibility.
                allSubjects[position].isSelected = !allSubjects[position].isSelected
                adapter!!.notifyItemChanged(position)
                hideOrShowFab()
            }
        }
    }

    private fun hideOrShowFab() {
        // Scans the whole list on each call. Zero selections hide the done button, and one or more
        // show it.
        var selectedCount = 0
        allSubjects.forEach {
            if (it.isSelected)
                selectedCount++
        }

        if (selectedCount == 0)
            findViewById<FloatingActionButton>(R.id.fabGo).hide()
        else
            findViewById<FloatingActionButton>(R.id.fabGo).show()
    }
}
