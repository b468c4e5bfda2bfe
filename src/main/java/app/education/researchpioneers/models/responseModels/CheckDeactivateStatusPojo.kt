/*
 * Gson maps a deactivation-status reply into result, whose response and response code stay null
 * when their JSON keys are missing.
 */
package app.education.researchpioneers.models.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckDeactivateStatusPojo {

    @SerializedName("result")
    @Expose
    var result: Result? = null

    inner class Result {
        @SerializedName("response")
        @Expose
        var response: String? = null
        @SerializedName("response_code")
        @Expose
        var responseCode: String? = null
    }
}
