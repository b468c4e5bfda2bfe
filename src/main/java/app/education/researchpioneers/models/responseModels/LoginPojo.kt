/*
 * Gson maps a login reply into result, carrying the user, a response code, the user type and the
 * server's message.
 */
package app.education.researchpioneers.models.responseModels

import app.education.researchpioneers.models.UserModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginPojo {

    /**
     * lateinit, so reading result before Gson has set it throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("result")
    @Expose
    lateinit var result: Result

    class Result {

        @SerializedName("response")
        @Expose
        var response: UserModel? = null

        @SerializedName("response_code")
        @Expose
        var responseCode: String=""

        @SerializedName("user_type")
        @Expose
        var userType: String=""

        /**
         * The JSON response_message key lands in the property named error.
         */
        @SerializedName("response_message")
        @Expose
        var error: String=""
    }
}
