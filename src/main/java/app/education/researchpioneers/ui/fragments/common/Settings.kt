/*
 * Lets the user choose English or Arabic and applies the choice by restarting the app. The radio
 * group listener keeps the choice in language, and onViewCreated preselects the stored locale.
 * Done shows the loader, then after two seconds saves the locale, starts Splash and finishes every
 * activity in the task. The handler is shared with onDestroyView, which drops a restart that is
 * still pending.
 */
package app.education.researchpioneers.ui.fragments.common

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseFragment
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.ui.activities.authenticationModule.Splash

class Settings : BaseFragment(), RadioGroup.OnCheckedChangeListener {

    /**
     * Any checked id other than rbArabic maps to English.
     */
    private var language = LOCALE_ENGLISH
    private val handler = Handler()
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        language = when (checkedId) {
            R.id.rbArabic -> LOCALE_ARABIC
            else -> LOCALE_ENGLISH
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_settings, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loader = requireView().findViewById(R.id.layoutLoader)
        requireView().findViewById<RadioGroup>(R.id.rgLanguages).setOnCheckedChangeListener(this)
        setUpClicks()
        // The group listener is already attached, so this preselection also sets language, and
        // pressing Done without changing anything keeps the stored locale.
        if (sp!!.getString(SP_locale) == LOCALE_ARABIC)
            requireView().findViewById<RadioButton>(R.id.rbArabic).isChecked = true
        else
            requireView().findViewById<RadioButton>(R.id.rbEnglish).isChecked = true
    }

    private fun setUpClicks() {
        // The empty listener lets the loader swallow taps while the restart is pending.
        requireView().findViewById<View>(R.id.layoutLoader).setOnClickListener { }
        requireView().findViewById<Button>(R.id.btDone)
            .setOnClickListener {
                saveLocaleInSharedPreferences()
            }
    }

    private fun saveLocaleInSharedPreferences() {
        showToast(getString(R.string.changing_language))
        showLoader(Constants.LOADER_TYPE.NORMAL)
        // The locale is written only when the 2000 ms delay ends, so leaving the screen earlier
        // discards the choice.
        handler.postDelayed({
            sp!!.setString(SP_locale, language)
            startActivity(Intent(mContext!!, Splash::class.java))
            mContext!!.finishAffinity()
        }, 2000)
    }

    // Leaving the screen before the delay ends takes the pending restart with it.
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }
}
