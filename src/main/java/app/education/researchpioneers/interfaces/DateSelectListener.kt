/*
 * Receives the picked day from DatePickerHelper, already formatted with DATE.
 */
package app.education.researchpioneers.interfaces

interface DateSelectListener {
    fun onDateSelected(date: String)
}
