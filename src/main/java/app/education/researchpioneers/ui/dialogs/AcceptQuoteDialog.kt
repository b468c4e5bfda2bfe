/*
 * Collects a meeting location, a date and time that is not in the past, and a message, then
 * accepts a quote. Tapping the time field opens a date picker that leads straight into a time
 * picker, and together they build dateAndTime and write it into that field. Tapping next checks
 * the fields in order. If the host is MainChatScreen, the values go to its acceptQuoteAPI and the
 * dialog closes.
 */
package app.education.researchpioneers.ui.dialogs

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseDialog
import app.education.researchpioneers.ui.activities.common.MainChatScreen
import app.education.researchpioneers.utils.Common

import kotlinx.android.synthetic.main.dialog_accpet_quote.*
import kotlinx.android.synthetic.main.dialog_accpet_quote.view.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AcceptQuoteDialog : BaseDialog(){

    /**
     * Holds the picked day between the two pickers. It starts at now and keeps the last picked
     * day, so reopening the date picker starts on that day.
     */
    val myCalendar = Calendar.getInstance()
    var dateAndTime = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_accpet_quote,null,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().fabNext.setOnClickListener {
            validateData()
        }

        requireView().etTime.setOnClickListener{
            openDateAndTimePicker()
        }
    }

    // open date picker and time
    private fun openDateAndTimePicker(){
        DatePickerDialog(mContext!!, R.style.datePickerTheme, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)).apply {
                // Days before the current moment are disabled, so only today or a later day can be
                // picked.
                datePicker.minDate = Calendar.getInstance().timeInMillis
            }.show()
    }

    /**
     * Replaces dateAndTime with the formatted day plus a trailing space, then opens the time
     * picker so the time is appended after that space.
     */
    var date = DatePickerDialog.OnDateSetListener { _: DatePicker, year: Int, month: Int, day: Int ->
        myCalendar.set(Calendar.YEAR, year)
        myCalendar.set(Calendar.MONTH, month)
        myCalendar.set(Calendar.DAY_OF_MONTH, day)
        val myFormat = DATE
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        dateAndTime = "${sdf.format(myCalendar.time)} "
        openTimePicker()
    }

    private fun openTimePicker(){
        val mcurrentTime = Calendar.getInstance()
        val hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
        val minute = mcurrentTime.get(Calendar.MINUTE)
        // The clock opens on the current hour and minute in 24-hour mode. Only a confirmed time
        // updates etTime, so dismissing the clock leaves the field as it was.
        TimePickerDialog(mContext!!, R.style.datePickerTheme, { _, hourOfDay, minutes ->
            val hr = if (hourOfDay<10) "0${hourOfDay.toString()}" else hourOfDay.toString()
            val min = if (minutes<10) "0${minutes.toString()}" else minutes.toString()
            dateAndTime += hr +":"+min
            etTime.setText(dateAndTime)
        }
            , hour, minute, true
        ).show()
    }

    private fun validateData() {
        hideKeyboard()
        val location = etLocation.text.toString()
        val meetingTime = etTime.text.toString()
        val message = etMessage.text.toString()
        // Checks run in order and stop at the first failure, which shows its own message. The
        // internet check comes last, so empty or past values are reported even while offline.
        when {
            !Common.validateEditText(location) -> {
                showSnackBar(clParent, getString(R.string.empty_location))
                return
            }
            !Common.validateEditText(meetingTime) -> {
                showSnackBar(clParent, getString(R.string.empty_meeting_time))
                return
            }
            Common.checkIfDateHasPassed(meetingTime) -> {
                showSnackBar(clParent, getString(R.string.invalid_selected_date))
                return
            }
            !checkInternetConnection() -> {
                showToast(getString(R.string.no_internet))
                return
            }
            else -> {
                val activity = activity
                // With any other host nothing is sent and the dialog stays open.
                if (activity is MainChatScreen){
                    activity.acceptQuoteAPI(location,meetingTime,message)
                    dismiss()
                }
            }
        }
    }
}
