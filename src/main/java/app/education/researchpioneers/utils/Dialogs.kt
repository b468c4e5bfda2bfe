/*
 * Each builder shows its dialog at once and then returns it. Showing first matters because
 * getButton returns a button only after show, and callers can then change a button's listener.
 * alertDialogWithOk builds exactly the dialog of alertDialogWithOkAndAction. Button labels come
 * from string resources, except in the two-button dialog, whose labels the caller passes.
 */
package app.education.researchpioneers.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.education.researchpioneers.R

object Dialogs {

    fun alertDialogWithOk(message: String, activity: Activity): AlertDialog =
        alertDialogWithOkAndAction(message, activity)

    /** Shown at once; OK is BUTTON_NEGATIVE so callers can replace its listener. */
    fun alertDialogWithOkAndAction(message: String, activity: Activity): AlertDialog {
        // setCancelable(false) stops Back and outside taps from dismissing it, so the OK button is
        // the only way out unless a caller replaces it.
        val dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton(activity.getString(R.string.dialog_ok)) { d, _ -> d.dismiss() }
            .create()
        dialog.show()
        return dialog
    }

    /** Shown at once; the caller sets the BUTTON_POSITIVE listener, negative dismisses. */
    fun alertDialogWithTwoButtons(message: String, positive: String, negative: String, activity: Activity): AlertDialog {
        // Unlike the OK dialog, this one stays cancelable, so Back or an outside tap closes it
        // without either button running.
        val dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(positive) { d, _ -> d.dismiss() }
            .setNegativeButton(negative) { d, _ -> d.dismiss() }
            .create()
        dialog.show()
        return dialog
    }

    /** A permission was refused for good: explains and offers the app's settings screen. */
    fun alertDialogDeny(message: String, activity: Activity): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(activity.getString(R.string.dialog_open_settings)) { d, _ ->
                d.dismiss()
                // A package Uri with this app's name opens the app's own details page in system
                // settings, where a refused permission can be turned on.
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                )
            }
            .setNegativeButton(activity.getString(R.string.dialog_cancel)) { d, _ -> d.dismiss() }
            .create()
        dialog.show()
        return dialog
    }
}
