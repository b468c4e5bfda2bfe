/*
 * Opens a date picker that starts on today and sends the chosen day to the listener as a string in
 * the DATE pattern. Set the listener before opening; with none set, the pick is dropped. Locale.US
 * keeps the output's digits and format fixed whatever the device language.
 */
package app.education.researchpioneers.utils

import android.app.Activity
import android.app.DatePickerDialog
import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.interfaces.DateSelectListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** A date picker; mode NO_MIN_CURRENT_MAX: no earliest date, today is the latest. The date comes back as DATE. */
class DatePickerHelper(private val mode: Int, private val activity: Activity) : Constants {

    private var listener: DateSelectListener? = null

    fun setOnDateSelectorListener(listener: DateSelectListener) {
        this.listener = listener
    }

    fun openDatePicker() {
        val today = Calendar.getInstance()
        val dialog = DatePickerDialog(activity, R.style.datePickerTheme, { _, year, month, day ->
            val picked = Calendar.getInstance()
            // The month from the dialog is zero-based, as Calendar expects, so it goes in
            // unchanged.
            picked.set(year, month, day)
            listener?.onDateSelected(SimpleDateFormat(DATE, Locale.US).format(picked.time))
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        // maxDate is the current instant, so later days are disabled; any other mode sets no
        // limit.
        if (mode == NO_MIN_CURRENT_MAX) dialog.datePicker.maxDate = today.timeInMillis
        dialog.show()
    }
}
