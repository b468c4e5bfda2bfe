/*
 * Wraps one private SharedPreferences file with string and boolean getters and setters; every
 * write and the clear go through apply(), which saves to disk in the background while later reads
 * in the same process already see the new value.
 */
package app.education.researchpioneers.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's stored settings and session: strings default to "", flags to false. */
class SharedPref(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("ResearchPioneersPrefs", Context.MODE_PRIVATE)

    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun setBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun clearData() {
        prefs.edit().clear().apply()
    }
}
