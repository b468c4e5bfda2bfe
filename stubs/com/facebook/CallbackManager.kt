// Stand-in for the Facebook SDK's CallbackManager: turns FacebookActivity's result into the login callback.
package com.facebook

import android.app.Activity
import android.content.Intent
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import java.util.Date
import java.util.UUID

class CallbackManager private constructor() {
    internal var callback: FacebookCallback<LoginResult>? = null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != LoginManager.REQUEST_CODE) return false
        val name = data?.getStringExtra(FacebookActivity.EXTRA_NAME)
        if (resultCode != Activity.RESULT_OK || name == null) {
            callback?.onCancel()
            return true
        }
        val email = data.getStringExtra(FacebookActivity.EXTRA_EMAIL) ?: ""
        // The same account (email, else name) always gets the same numeric id.
        val userId = UUID.nameUUIDFromBytes(email.ifEmpty { name }.toByteArray()).mostSignificantBits.ushr(1).toString()
        // Unlike the Facebook SDK, where the token comes from Facebook, this stub makes one
        // locally with a random token string and a 60-day expiry.
        val accessToken = AccessToken(
            UUID.randomUUID().toString(), userId, name, email, LoginManager.getInstance().permissions,
            Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000)
        )
        AccessToken.setCurrentAccessToken(accessToken)
        callback?.onSuccess(LoginResult(accessToken))
        return true
    }

    object Factory {
        fun create(): CallbackManager = CallbackManager()
    }
}
