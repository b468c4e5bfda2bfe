// Stand-in for the Facebook SDK's LoginManager: signs in through the stand-in FacebookActivity.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback

class LoginManager private constructor() {
    internal var permissions: Set<String> = emptySet()

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        // Every asked permission counts as granted here; with the SDK the user may decline some.
        this.permissions = permissions.toSet()
        activity.startActivityForResult(Intent(activity, FacebookActivity::class.java), REQUEST_CODE)
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    companion object {
        const val REQUEST_CODE = 7010
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
