/*
 * Gson maps a password-change reply into a nested result that carries a response code and a
 * response message.
 */
package app.education.researchpioneers.models.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChangePasswordPojo {

    @SerializedName("result")
    @Expose
    var result: Result? = null
        /**
         * The setter is private, so other code can only read result, while Gson writes the field
         * directly by reflection.
         */
        private set

    inner class Result {

        @SerializedName("response_code")
        @Expose
        var responseCode: String=""

        @SerializedName("response_message")
        @Expose
        var responseMessage: String=""

    }
}
