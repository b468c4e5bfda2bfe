/*
 * Maps drawer menu item ids to fragment index constants, then maps those indices to a fresh
 * fragment instance or a title string. Callers are meant to chain these steps: menu id to index,
 * then index to fragment or title. Unknown ids and unknown indices both fall back to the
 * find-your-teacher screen.
 */
package app.education.researchpioneers.core

import android.content.Context
import androidx.fragment.app.Fragment
import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.ui.fragments.common.ChangePasswordFragment
import app.education.researchpioneers.ui.fragments.common.HelpContactUsFragment
import app.education.researchpioneers.ui.fragments.common.RequestsFragment
import app.education.researchpioneers.ui.fragments.common.Settings
import app.education.researchpioneers.ui.fragments.student.FindYourTeacherFragment

/** It helps to get fragment representation in string, integer. */

class MainFragmentHelper {
    /**
     * Implementing Constants brings the index constants into scope, so they can be used without
     * qualification.
     */
    companion object MainFragmentHelper : Constants {
        /** Get the fragment index on the basis of menu selected. */
        fun getFragmentIndex(menuItemId: Int): Int {
            val fragmentIndex = when (menuItemId) {
                R.id.miFindYourTeacher -> FIND_YOUR_TEACHER
                R.id.miChangePassword -> CHANGE_PASSWORD
                R.id.miRequests -> REQUESTS
                R.id.miHelpContactUs -> CONTACT_US
                R.id.miSettings -> SETTINGS
                // LOGOUT gets an index but has no case in the other two functions. Passing it on
                // therefore yields FindYourTeacherFragment and the find_your_teacher title, so
                // logout has to be handled from the index before that.
                R.id.miLogout -> LOGOUT
                else -> FIND_YOUR_TEACHER
            }
            return fragmentIndex
        }

        /** Get the fragment on the index provided. */
        fun getFragmentForIndex(fragmentIndex: Int): Fragment {
            return when (fragmentIndex) {
                // Each call builds a new fragment instance, so no fragment is reused between
                // calls.
                FIND_YOUR_TEACHER -> FindYourTeacherFragment()
                CHANGE_PASSWORD -> ChangePasswordFragment()
                REQUESTS -> RequestsFragment()
                CONTACT_US -> HelpContactUsFragment()
                SETTINGS -> Settings()
                else -> FindYourTeacherFragment()
            }
        }

        /** Get the fragment string on the index provided. */
        fun getFragmentTextForIndex(fragmentIndex: Int, context: Context): String {
            return when (fragmentIndex) {
                // These cases must stay in step with getFragmentForIndex so that each title
                // matches the fragment shown.
                FIND_YOUR_TEACHER -> context.getString(R.string.find_your_teacher)
                CHANGE_PASSWORD -> context.getString(R.string.change_password)
                REQUESTS -> context.getString(R.string.requests)
                CONTACT_US -> context.getString(R.string.help_contact_us)
                SETTINGS -> context.getString(R.string.settings)
                else -> context.getString(R.string.find_your_teacher)
            }
        }
    }
}
