/*
 * Lets the user pick English or Arabic, then on confirmation saves the choice and restarts the app
 * from the splash screen. The radio group's listener keeps language in step with the checked
 * button, and the saved locale decides which button starts checked. A handler delays the restart
 * while the loader is shown.
 */
package app.education.researchpioneers.ui.dialogs

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.constraintlayout.widget.ConstraintLayout

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseDialog
import app.education.researchpioneers.ui.activities.authenticationModule.Splash

import kotlinx.android.synthetic.main.dialog_change_language.view.*

class ChangeLanguageDialog : BaseDialog(), RadioGroup.OnCheckedChangeListener {

    private var language = LOCALE_ENGLISH
    private val handler = Handler()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_change_language, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loader = requireView().layoutLoader as ConstraintLayout
        // The listener is set before the initial check below, so checking the saved locale's
        // button also sets language to match it.
        requireView().rgLanguages.setOnCheckedChangeListener(this)

        setUpClicks()

        if (sp!!.getString(SP_locale) == LOCALE_ARABIC)
            requireView().rbArabic.isChecked = true
        else
            requireView().rbEnglish.isChecked = true

    }

    private fun setUpClicks() {
        // An empty click listener makes the loader overlay take the taps, so they do not reach the
        // buttons beneath it.
        requireView().layoutLoader.setOnClickListener {  }

        requireView().btDone.setOnClickListener {
            saveLocaleInSharedPreferences()
        }

        requireView().ivCross.setOnClickListener {
            dismiss()
        }
    }

    // we will restart the whole app from the splash screen
    private fun saveLocaleInSharedPreferences() {
        showToast(getString(R.string.changing_language))
        showLoader()
        // After 2000 ms the locale is stored and the splash screen is started. finishAffinity then
        // finishes this activity and those below it in the task.
        handler.postDelayed({
            sp!!.setString(SP_locale, language)
            val intent = Intent(mContext, Splash::class.java)
            startActivity(intent)
            mContext!!.finishAffinity()
        }, 2000)
    }

    // A dialog dismissed before the delay ends takes the pending restart with it.
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onCheckedChanged(radioGroup: RadioGroup?, checkedId: Int) {
        // Any unexpected id falls back to English.
        language = when (checkedId) {
            R.id.rbEnglish -> LOCALE_ENGLISH
            R.id.rbArabic -> LOCALE_ARABIC
            else -> LOCALE_ENGLISH
        }
    }

}
