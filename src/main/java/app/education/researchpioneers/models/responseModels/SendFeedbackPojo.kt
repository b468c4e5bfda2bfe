/*
 * Gson maps a feedback reply into result, which carries a response code and a response string.
 */
package app.education.researchpioneers.models.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendFeedbackPojo {

    /**
     * lateinit with a private setter: other code can only read result, and reading it before Gson
     * sets it throws.
     */
    @SerializedName("result")
    @Expose
    lateinit var result: Result
        private set

    class Result {

        @SerializedName("response_code")
        @Expose
        var responseCode: String=""

        @SerializedName("response")
        @Expose
        var response: String=""

    }
}
