/*
 * Gson maps a sign-up reply into result, which carries a response code, a response message and the
 * new user's UserModel.
 */
package app.education.researchpioneers.models.responseModels

import app.education.researchpioneers.models.UserModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SignUpPojo {

    @SerializedName("result")
    @Expose
    lateinit var result: Result

    class Result {

        /**
         * Each lateinit field here throws UninitializedPropertyAccessException if it is read when
         * its key was missing from the reply.
         */
        @SerializedName("response_code")
        @Expose
        lateinit var responseCode: String

        @SerializedName("response_message")
        @Expose
        lateinit var responseMessage: String

        /**
         * The user comes from the data key here, where the other replies use a response key.
         */
        @SerializedName("data")
        @Expose
        lateinit var data: UserModel

        @SerializedName("error")
        @Expose
        private var error: String? = null
    }
}
