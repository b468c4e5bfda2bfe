/*
 * Gson maps a logout reply into result, whose response and response code stay null when their keys
 * are absent.
 */
package app.education.researchpioneers.models.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LogoutPojo {

    @SerializedName("result")
    @Expose
    var result: Result? = null

    class Result {

        @SerializedName("response")
        @Expose
        var response: String? = null
        @SerializedName("response_code")
        @Expose
        var responseCode: String? = null
    }
}
