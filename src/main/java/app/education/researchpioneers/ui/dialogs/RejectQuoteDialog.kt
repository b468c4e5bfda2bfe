/*
 * Shows a dialog for entering a reason to reject a quote, reusing the send-quote layout with its
 * title and prompt replaced. Tapping the next button reads the text and checks it with
 * Common.validateEditText. When a connection is available, it hands the reason to the hosting
 * MainChatScreen's rejectQuoteAPI and closes. Otherwise it reports the problem in a snackbar or
 * toast.
 */
package app.education.researchpioneers.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseDialog
import app.education.researchpioneers.ui.activities.common.MainChatScreen
import app.education.researchpioneers.utils.Common

import com.google.android.material.floatingactionbutton.FloatingActionButton

class RejectQuoteDialog: BaseDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent; SendOrResendQuoteDialog inflates this same layout.
        return inflater.inflate(R.layout.dialog_send_quote,null,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both labels are overwritten here so the shared layout reads as a rejection rather than a
        // quote to send.
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.reject_quote)
        requireView().findViewById<TextView>(R.id.tvCostTime).text =
            getString(R.string.reject_quote_title)
        requireView().findViewById<FloatingActionButton>(R.id.fabNext).setOnClickListener {
            validateData()
        }
    }

    private fun validateData() {
        hideKeyboard()
        val rejectReason = requireView().findViewById<EditText>(R.id.etQuote).text.toString()
        if (!Common.validateEditText(rejectReason)) {
            showSnackBar(requireView().findViewById<ConstraintLayout>(R.id.clParent), getString(R.string.empty_reject_reason))
        } else {
            if (checkInternetConnection()) {
                // With any other host activity nothing is sent and the dialog stays open;
                // dismissal follows only once the reason is handed over.
                if(activity is MainChatScreen) {
                    (activity as MainChatScreen).rejectQuoteAPI(rejectReason)
                    dismiss()
                }
            } else {
                showToast(getString(R.string.no_internet))
            }
        }
    }
}
