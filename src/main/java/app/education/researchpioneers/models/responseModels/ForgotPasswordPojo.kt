/*
 * The "result" object holds response_code and response_message, and both default to empty strings.
 * status stays null when "result" is missing.
 */
package app.education.researchpioneers.models.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForgotPasswordPojo {

    @SerializedName("result")
    @Expose
    var status: Status? = null

    class Status {
        @SerializedName("response_code")
        @Expose
        var responseCode: String = ""

        @SerializedName("response_message")
        @Expose
        var responseMessage: String = ""
    }
}
