/*
 * Gson maps a teacher-details reply into result, which nests one UserModel with a response code
 * and a response message.
 */
package app.education.researchpioneers.models.responseModels

import app.education.researchpioneers.models.UserModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetTeacherDetailsPojo {

    @SerializedName("result")
    @Expose
    var result: Result? = null
        private set

    inner class Result {

        /**
         * The private setter leaves response read-only to other code; Gson still fills the field
         * by reflection, and it stays null if the key is missing.
         */
        @SerializedName("response")
        @Expose
        var response: UserModel? = null
            private set

        @SerializedName("response_code")
        @Expose
        var responseCode: String=""

        @SerializedName("response_message")
        @Expose
        var responseMessage: String=""

    }
}
