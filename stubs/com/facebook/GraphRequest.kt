// Stand-in for the Facebook SDK's Graph API "me" request: answers from the signed-in stand-in account.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(
    private val accessToken: AccessToken?,
    private val callback: GraphJSONObjectCallback
) {
    var parameters: Bundle = Bundle()

    fun executeAsync() {
        // Unlike the SDK, no Graph API call is made: the answer is built from the token itself and
        // posted on the main looper.
        Handler(Looper.getMainLooper()).post {
            val json = me()
            callback.onCompleted(json, GraphResponse(json))
        }
    }

    private fun me(): JSONObject? {
        val token = accessToken ?: return null
        if (token.isExpired) return null
        val fields = (parameters.getString("fields") ?: "id,name").split(",").map { it.trim().substringBefore(".") }
        val json = JSONObject()
        if ("id" in fields) json.put("id", token.userId)
        if ("name" in fields) json.put("name", token.name)
        if ("email" in fields && "email" in token.permissions && token.email.isNotEmpty()) json.put("email", token.email)
        return json
    }

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse)
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback): GraphRequest =
            GraphRequest(accessToken, callback)
    }
}
