/*
 * Gson maps a send-quote reply into result, which holds a response string and a response code.
 */
package app.education.researchpioneers.models.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendQuotePojo {

    @SerializedName("result")
    @Expose
    var result: Result? = null

    inner class Result {
        @SerializedName("response")
        @Expose
        var response: String=""

        @SerializedName("response_code")
        @Expose
        var responseCode: String=""

    }
}
