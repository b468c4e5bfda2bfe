/*
 * Shows the chat for one hire between a teacher and a student, and lets either side act on its
 * quotes. onCreate and onNewIntent read the hire, teacher, name and picture extras, then
 * checkInternet runs getChatAPI, which clears wholeChat and refills it with the hire record
 * followed by one entry per quotation, each tagged by its activityStatus. Taps on chat rows come
 * back through the listener built in setAdapter and open one of the quote dialogs or an attachment
 * viewer. The public sendQuoteAPI, rejectQuoteAPI, rateTeacher and acceptQuoteAPI post an action
 * and, on success, call getChatAPI again so the list is rebuilt from the server's state.
 */
package app.education.researchpioneers.ui.activities.common

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.education.researchpioneers.R
import app.education.researchpioneers.adapters.MainChatAdapter
import app.education.researchpioneers.core.BaseActivity
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.OnItemClickListenerWithType
import app.education.researchpioneers.models.ChatChildModel
import app.education.researchpioneers.models.ChatHireModel
import app.education.researchpioneers.models.SuperChatModel
import app.education.researchpioneers.models.responseModels.MainChatPojo
import app.education.researchpioneers.models.responseModels.SendQuotePojo
import app.education.researchpioneers.ui.activities.studentModule.SeeStudentDetails
import app.education.researchpioneers.ui.activities.teacherModule.SeeTeacherDetails
import app.education.researchpioneers.ui.dialogs.AcceptQuoteDialog
import app.education.researchpioneers.ui.dialogs.RateTeacherDialog
import app.education.researchpioneers.ui.dialogs.RejectQuoteDialog
import app.education.researchpioneers.ui.dialogs.SendOrResendQuoteDialog
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs

import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own pull-to-refresh listener; loader, swipeRefresh, sp, mContext, api and call are
 * not declared in this class, which assigns loader and swipeRefresh in onCreate and only reads or
 * overwrites the rest.
 */
class MainChatScreen : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * A pull switches loaderType to SWIPE before reloading, so getChatAPI shows and later hides
     * the swipe spinner instead of the overlay.
     */
    override fun onRefresh() {
        loaderType = Constants.LOADER_TYPE.SWIPE
        checkInternet()
    }


    private var adapter: MainChatAdapter? = null
    /**
     * Nullable because USER_PIC may be absent; the picture view is only set when it is present.
     */
    private var userPic: String? = null

    /**
     * Kind of loader used by checkInternet and getChatAPI; both read it at call time, so the show
     * and hide of one load use the same kind unless a pull changes it while a request is in
     * flight.
     */
    private var loaderType: Constants.LOADER_TYPE = Constants.LOADER_TYPE.NORMAL
    /**
     * hireId and teacherId come from the launching intent and are sent with every request this
     * screen makes.
     */
    private var hireId: String = ""
    private var teacherId: String = ""
    /**
     * Stays empty until getChatAPI first succeeds, because it is taken from the chat response.
     */
    private var studentId: String = ""
    private var name: String = ""


    /**
     * Rows of the chat list: after a successful load index 0 holds the hire record and each later
     * index holds one quotation in server order.
     */
    private val wholeChat = arrayListOf<SuperChatModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_chat_screen)

        // Assigned before setUpClicks runs, because that method dereferences loader with !!.
        loader = findViewById<ConstraintLayout>(R.id.layoutLoader)
        swipeRefresh = findViewById(R.id.swipeRefreshLayout)
        Common.setSwipeRefreshLayout(swipeRefresh!!, mContext!!)
        // Registers this activity, so a pull calls onRefresh.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)

        // The adapter is attached before the first load so getChatAPI has an adapter to notify
        // when the response arrives.
        setAdapter()
        setUpClicks()


        // The extras are read before checkInternet because getChatAPI sends hireId and teacherId.
        if (intent != null) {
            hireId = intent.getStringExtra("HIRE_ID")
            Log.e("hireId chat: ", hireId)
            teacherId = intent.getStringExtra("TEACHER_ID")
            name = intent.getStringExtra("NAME")
            userPic = intent.getStringExtra("USER_PIC")
            checkInternet()
        } else {
            showToast(getString(R.string.something_went_wrong))
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvUserName).text = name


        // userType is read on each tap; a non-student goes to the student's details and a student
        // to the teacher's. The lambda reads studentId and teacherId when tapped, so it uses
        // values set by later loads or onNewIntent, and a tap before the first successful load
        // passes an empty STUDENT_ID.
        findViewById<TextView>(R.id.tvUserName).setOnClickListener {
            if (Common.getUserModelFromSharedPreference(sp!!).userType != STUDENT) {
                startActivity(
                    Intent(mContext, SeeStudentDetails::class.java)
                        .putExtra("STUDENT_ID", studentId)
                )
            } else {
                startActivity(
                    Intent(mContext, SeeTeacherDetails::class.java)
                        .putExtra("TEACHER_ID", teacherId)
                )
            }
        }

        // Same routing as the name label, for taps on the picture.
        findViewById<SimpleDraweeView>(R.id.ivUserPic).setOnClickListener {
            if (Common.getUserModelFromSharedPreference(sp!!).userType != STUDENT) {
                startActivity(
                    Intent(mContext, SeeStudentDetails::class.java)
                        .putExtra("STUDENT_ID", studentId)
                )
            } else {
                startActivity(
                    Intent(mContext, SeeTeacherDetails::class.java)
                        .putExtra("TEACHER_ID", teacherId)
                )
            }
        }



        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
            finish()
        }

        if (userPic != null) {
            findViewById<SimpleDraweeView>(R.id.ivUserPic).setImageURI(
                Uri.parse(userPic!!).toString()
            )
        }
    }

    /**
     * Runs when an existing instance receives a new launch; it repeats the extra reading and
     * reload of onCreate for the new hire but keeps the adapter and the profile tap handlers,
     * which already read the fields at tap time.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null) {
            hireId = intent.getStringExtra("HIRE_ID")
            teacherId = intent.getStringExtra("TEACHER_ID")
            name = intent.getStringExtra("NAME")
            userPic = intent.getStringExtra("USER_PIC")
            // The reload clears wholeChat first, so rows of the previous hire are gone once it
            // succeeds.
            checkInternet()
        } else {
            showToast(getString(R.string.something_went_wrong))
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvUserName).text = name

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
            finish()
        }

        if (userPic != null) {
            findViewById<SimpleDraweeView>(R.id.ivUserPic).setImageURI(
                Uri.parse(userPic!!).toString()
            )
        }
    }


    /**
     * The RESEND flag lets one dialog class serve both the first quote (false) and a resend
     * (true).
     */
    private fun showSendQuotePopup(resendQuote: Boolean) {
        val dialog = SendOrResendQuoteDialog()
        val f = supportFragmentManager
        val bundle = Bundle()
        bundle.putBoolean("RESEND", resendQuote)
        dialog.arguments = bundle
        dialog.show(f, "SEND_QUOTE_DIALOG")
    }

    private fun showRejectQuotePopup() {
        val dialog = RejectQuoteDialog()
        val f = supportFragmentManager
        dialog.show(f, "REJECT_QUOTE_DIALOG")
    }

    private fun showAcceptQuotePopup() {
        val dialog = AcceptQuoteDialog()
        val f = supportFragmentManager
        dialog.show(f, "REJECT_QUOTE_DIALOG")
    }

    /**
     * Passes the current chat name under the TEACHER_NAME argument.
     */
    private fun showRatingPopup() {
        val dialog = RateTeacherDialog()
        val f = supportFragmentManager
        val bundle = Bundle()
        bundle.putString("TEACHER_NAME", name)
        dialog.arguments = bundle
        dialog.show(f, "HIRE_TEACHER_DIALOG")
    }


    private fun setAdapter() {

        // Maps the action type reported by the adapter to a dialog or viewer; position is used
        // only by the attachment branch, and a type matching none of the branches does nothing.
        val listener: OnItemClickListenerWithType =
            object : OnItemClickListenerWithType {
                override fun onItemClick(position: Int, type: Int) {
                    if (type == SEND_QUOTE_TO_STUDENT_BY_TEACHER) {
                        showSendQuotePopup(false)
                    } else if (type == ACCEPT_THE_QUOTE) {
                        showAcceptQuotePopup()
                    } else if (type == REJECT_THE_QUOTE) {
                        showRejectQuotePopup()
                    } else if (type == RESEND_QUOTE_TO_STUDENT_BY_TEACHER) {
                        showSendQuotePopup(true)
                    } else if (type == RATE_TEACHER_BY_STUDENT) {
                        showRatingPopup()
                    } else if (type == OPEN_IMAGE_FILE_OR_PDF) {
                        // Expects the tapped row to be a ChatHireModel with a non-null attachment;
                        // another row type or a null attachment throws here.
                        val url: String? = (wholeChat[position] as ChatHireModel).attachment
                        // Routing is a substring test: ".../brief.pdf" opens OpenPDF in view-only
                        // mode (EDIT_PDF false), while ".../photo.jpg" opens OpenImage; a URL
                        // containing "pdf" anywhere, even in a folder name, takes the PDF path.
                        if (url!!.contains("pdf")) {
                            startActivity(
                                Intent(mContext, OpenPDF::class.java)
                                    .putExtra(
                                        "PDF_URL",
                                        (wholeChat[position] as ChatHireModel).attachment
                                    )
                                    .putExtra("EDIT_PDF", false)
                            )
                        } else {
                            startActivity(
                                Intent(mContext, OpenImage::class.java)
                                    .putExtra("IMAGE", (wholeChat[position] as ChatHireModel).attachment)
                            )
                        }
                    }
                }
            }

        // wholeChat is passed here and refilled in place by getChatAPI, which then calls
        // notifyDataSetChanged on this adapter.
        adapter = MainChatAdapter(listener, wholeChat, sp!!)
        findViewById<RecyclerView>(R.id.rvChat).adapter = adapter


        // Vertical linear layout, so rows appear top to bottom in wholeChat order with the hire
        // record first.
        val llm = LinearLayoutManager(mContext)
        llm.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvChat).layoutManager = llm
    }


    /**
     * When offline, a toast is shown and the spinner a pull started is stopped.
     */
    private fun checkInternet() {
        if (checkInternetConnection()) {
            getChatAPI()
        } else {
            showToast(getString(R.string.no_internet))
            hideLoader(loaderType)
        }
    }

    /**
     * Loads the hire and its quotation history and rebuilds wholeChat from scratch. The raw body
     * is parsed by hand with a lenient Gson, and any exception on the way, including a null body
     * or a missing field hit by !!, lands in the catch and shows the generic alert.
     */
    private fun getChatAPI() {
        showLoader(loaderType)
        // Stored in the shared call member, which every request in this class overwrites.
        call =
            api!!.getMainChatDetailsAPI(
                API_USERNAME,
                API_PASSWORD,
                hireId,
                teacherId
            )
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    val gson: Gson = GsonBuilder().setLenient().create()
                    // The body stream can be read only once, so it is read into json before the
                    // status checks.
                    val json: String? = response.body()?.string()
                    // Two gates: the HTTP status must be 200 and the responseCode string inside
                    // the body must be "200"; failing either shows the alert and leaves the
                    // current list untouched.
                    if (response.code() == 200) {
                        val responseModel = gson.fromJson<MainChatPojo>(
                            json,
                            object : TypeToken<MainChatPojo?>() {}.type
                        )
                        if (responseModel.result!!.responseCode == "200") {
                            // Clearing first makes a reload replace rather than append; the hire
                            // record always goes to index 0.
                            wholeChat.clear()
                            wholeChat.add(responseModel.result!!.response!!)
                            // Picked up here so the profile tap and sendQuoteAPI have the
                            // student's id.
                            studentId = responseModel.result!!.response!!.studentId!!
                            if (responseModel.result!!.quotationResponses!!
                                    .isNotEmpty()
                            ) {
                                // At the top of iteration i the list holds the hire plus i
                                // quotations, so wholeChat[i] is the quotation added on the
                                // previous iteration, or the hire when i is 0. Example with
                                // statuses "1" then "2": i=0 marks the hire isQuoteSent and adds
                                // quote 0; i=1 marks quote 0 isQuoteRejectedORAccepted and adds
                                // quote 1, giving three rows.
                                for (i in 0 until responseModel.result!!.quotationResponses!!.size) {
                                    val model = responseModel.result!!.quotationResponses!![i]
                                    // activityStatus "1" is a sent quote, "2" accepted, "3"
                                    // rejected; any other value is still added, with messageType
                                    // left as parsed.
                                    if (model.activityStatus == "1") {
                                        model.messageType = QUOTE_SENT_BY_TEACHER_TO_STUDENT
                                        (wholeChat[0] as ChatHireModel).isQuoteSent = true
                                        if (wholeChat[i] is ChatChildModel) {
                                            (wholeChat[i] as ChatChildModel).isQuoteResent = true
                                        }
                                    } else if (model.activityStatus == "2") {
                                        model.messageType = QUOTE_ACCEPTED_BY_STUDENT
                                        if (wholeChat[i] is ChatChildModel) {
                                            (wholeChat[i] as ChatChildModel).isQuoteRejectedORAccepted =
                                                true
                                        }
                                        // Only accepted quotes get both parties' email and phone,
                                        // copied from userResponse.
                                        model.studentEmail =
                                            responseModel.result!!.userResponse!!.studentEmail
                                        model.studentPhone =
                                            responseModel.result!!.userResponse!!.studentPhone
                                        model.teacherEmail =
                                            responseModel.result!!.userResponse!!.teacherEmail
                                        model.teacherPhone =
                                            responseModel.result!!.userResponse!!.teacherPhone
                                        // ratingresponse must be numeric text: "4" becomes 4,
                                        // while a non-number throws NumberFormatException into the
                                        // catch and shows the alert.
                                        model.ratingProvided = responseModel.result!!.ratingresponse!!.toInt()
                                    } else if (model.activityStatus == "3") {
                                        model.messageType = QUOTE_REJECTED_BY_STUDENT
                                        if (wholeChat[i] is ChatChildModel) {
                                            (wholeChat[i] as ChatChildModel).isQuoteRejectedORAccepted =
                                                true
                                        }
                                    }
                                    wholeChat.add(model)
                                }
                            }
                            // Called once after the loop so the list redraws a single time, then
                            // scrolls toward the newest row.
                            adapter!!.notifyDataSetChanged()
                            findViewById<RecyclerView>(R.id.rvChat)
                                .smoothScrollToPosition(wholeChat.size)
                            if (wholeChat.isNotEmpty()) {
                                findViewById<RecyclerView>(R.id.rvChat).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tvNoData).visibility =
                                    View.GONE
                            } else {
                                findViewById<RecyclerView>(R.id.rvChat).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.tvNoData).visibility =
                                    View.VISIBLE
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
                // Reached after success, after either error alert and after a caught exception.
                hideLoader(loaderType)
            }

            // A network failure hides the loader and shows a message.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                hideLoader(loaderType)
                // A cancelled call gets no alert; only the loader is hidden.
                if (!call.isCanceled) Dialogs.alertDialogWithOk(getString(R.string.something_went_wrong), mContext!!)
            }
        })
    }


    /**
     * Must run after loader is assigned in onCreate.
     */
    private fun setUpClicks() {

        // Swallow clicks so touches don't pass through the loader overlay
        loader!!.setOnClickListener {

        }
    }


    /**
     * Posts a quote for this hire from the signed-in user to studentId, which is filled only after
     * getChatAPI has succeeded. Always uses the overlay loader, whatever loaderType holds.
     */
    fun sendQuoteAPI(quote: String) {
        showLoader(Constants.LOADER_TYPE.NORMAL)
        call =
            api!!.sendQuoteAPI(
                API_USERNAME,
                API_PASSWORD,
                hireId,
                Common.getUserModelFromSharedPreference(sp!!).id!!.toString(),
                studentId,
                quote
            )
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    val gson: Gson = GsonBuilder().setLenient().create()
                    val json: String? = response.body()?.string()
                    if (response.code() == 200) {
                        val responseModel = gson.fromJson<SendQuotePojo>(
                            json,
                            object : TypeToken<SendQuotePojo?>() {}.type
                        )
                        // On success the overlay is hidden and the chat reloaded; the return skips
                        // the hideLoader at the end, which would otherwise run right after
                        // getChatAPI has shown its own loader.
                        if (responseModel.result!!.responseCode == "200") {
                            hideLoader(Constants.LOADER_TYPE.NORMAL)
                            getChatAPI()
                            return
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
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            // A network failure only hides the loader; no alert is shown and the list keeps its
            // rows.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }
        })
    }

    /**
     * Same flow as sendQuoteAPI, but sends teacherId and the reason text instead of studentId and
     * the quote.
     */
    fun rejectQuoteAPI(rejectReason: String) {
        showLoader(Constants.LOADER_TYPE.NORMAL)
        call =
            api!!.rejectQuoteAPI(
                API_USERNAME,
                API_PASSWORD,
                hireId,
                Common.getUserModelFromSharedPreference(sp!!).id!!.toString(),
                teacherId,
                rejectReason
            )
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    val gson: Gson = GsonBuilder().setLenient().create()
                    val json: String? = response.body()?.string()
                    if (response.code() == 200) {
                        val responseModel = gson.fromJson<SendQuotePojo>(
                            json,
                            object : TypeToken<SendQuotePojo?>() {}.type
                        )
                        // Same success path as sendQuoteAPI: hide, reload, and return before the
                        // final hideLoader.
                        if (responseModel.result!!.responseCode == "200") {
                            hideLoader(Constants.LOADER_TYPE.NORMAL)
                            getChatAPI()
                            return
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
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }
        })
    }

    /**
     * Sends the rating as text with hireId, the user's id and teacherId; after a successful reload
     * getChatAPI reads the stored value back from ratingresponse for accepted quotes.
     */
    fun rateTeacher(rating: String) {
        showLoader(Constants.LOADER_TYPE.NORMAL)
        call =
            api!!.rateTeacherAPI(
                API_USERNAME,
                API_PASSWORD,
                hireId,
                Common.getUserModelFromSharedPreference(sp!!).id!!.toString(),
                teacherId,
                rating
            )
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    val gson: Gson = GsonBuilder().setLenient().create()
                    val json: String? = response.body()?.string()
                    if (response.code() == 200) {
                        val responseModel = gson.fromJson<SendQuotePojo>(
                            json,
                            object : TypeToken<SendQuotePojo?>() {}.type
                        )
                        if (responseModel.result!!.responseCode == "200") {
                            hideLoader(Constants.LOADER_TYPE.NORMAL)
                            getChatAPI()
                            return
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
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }
        })
    }


    /**
     * Parameters arrive as location, time, message, but the request takes them as message,
     * location, time; the order below is the one sent.
     */
    fun acceptQuoteAPI(location: String, time: String, message: String) {
        showLoader(Constants.LOADER_TYPE.NORMAL)
        call =
            api!!.acceptQuoteAPI(
                API_USERNAME,
                API_PASSWORD,
                hireId,
                Common.getUserModelFromSharedPreference(sp!!).id!!.toString(),
                teacherId,
                message,
                location,
                time
            )
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    val gson: Gson = GsonBuilder().setLenient().create()
                    val json: String? = response.body()?.string()
                    if (response.code() == 200) {
                        val responseModel = gson.fromJson<SendQuotePojo>(
                            json,
                            object : TypeToken<SendQuotePojo?>() {}.type
                        )
                        // Success reloads the chat through getChatAPI and returns before the final
                        // hideLoader, as in the other actions.
                        if (responseModel.result!!.responseCode == "200") {
                            hideLoader(Constants.LOADER_TYPE.NORMAL)
                            getChatAPI()
                            return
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
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }

            // Hides the overlay only; no alert, and the list keeps its current rows.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                hideLoader(Constants.LOADER_TYPE.NORMAL)
            }
        })
    }

}
