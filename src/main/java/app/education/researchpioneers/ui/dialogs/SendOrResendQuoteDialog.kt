/*
 * Collects a quote in a dialog and passes it to the hosting MainChatScreen through sendQuoteAPI. A
 * boolean RESEND argument only swaps the title to the resend wording, so submission is identical
 * either way. Empty input brings up a snackbar and a missing connection a toast, and the dialog
 * stays open in both cases.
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

class SendOrResendQuoteDialog : BaseDialog(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_send_quote,null,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The null check comes first because requireArguments throws when no bundle was set; a
        // missing key defaults to false, keeping the layout's own title.
        if(arguments!=null) {
            if(requireArguments().getBoolean("RESEND",false)) {
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.resend_quote)
            }
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabNext).setOnClickListener {
            validateData()
        }
    }

    private fun validateData() {
        hideKeyboard()
        val quote = requireView().findViewById<EditText>(R.id.etQuote).text.toString()
        if (!Common.validateEditText(quote)) {
            showSnackBar(requireView().findViewById<ConstraintLayout>(R.id.clParent), getString(R.string.cost_time_empty))
        } else {
            if (checkInternetConnection()) {
                // The dialog closes only after the host has taken the quote; under any other
                // activity the tap leaves it open with nothing sent.
                if(activity is MainChatScreen) {
                    (activity as MainChatScreen).sendQuoteAPI(quote)
                    dismiss()
                }
            } else {
                showToast(getString(R.string.no_internet))
            }
        }
    }
}
