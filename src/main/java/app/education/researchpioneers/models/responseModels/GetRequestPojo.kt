/*
 * Gson maps a request-list reply into result, which holds RequestModel entries, a response code
 * and a response message.
 */
package app.education.researchpioneers.models.responseModels

import app.education.researchpioneers.models.RequestModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetRequestPojo {

    @SerializedName("result")
    @Expose
    var result: Result? = null
        private set

    inner class Result {

        /**
         * Left null, not an empty list, when the reply has no response key.
         */
        @SerializedName("response")
        @Expose
        var response: ArrayList<RequestModel>? = null

        @SerializedName("response_code")
        @Expose
        var responseCode: String=""

        /**
         * The property keeps the snake_case JSON name, unlike responseCode above.
         */
        @SerializedName("response_message")
        @Expose
        var response_message: String=""

    }
}
