// Stand-in for the Facebook SDK's access token: the account signed in through the stand-in FacebookActivity.
package com.facebook

import java.util.Date

class AccessToken(
    val token: String,
    val userId: String,
    val name: String,
    val email: String,
    val permissions: Set<String>,
    val expires: Date
) {
    val isExpired: Boolean
        get() = Date().after(expires)

    companion object {
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }
    }
}
