/*
 * Gson maps a teacher-search reply into result, which holds the matching UserModel entries, a
 * response code and a response message.
 */
package app.education.researchpioneers.models.responseModels

import app.education.researchpioneers.models.UserModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FindTeacherPojo {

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
        var response: ArrayList<UserModel>? = null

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
