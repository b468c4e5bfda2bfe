/*
 * Gson maps a chat reply into result, which combines a ChatHireModel, a rating string, both
 * parties' contact details and a list of ChatChildModel quotation entries.
 */
package app.education.researchpioneers.models.responseModels

import app.education.researchpioneers.models.ChatChildModel
import app.education.researchpioneers.models.ChatHireModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MainChatPojo {

    @SerializedName("result")
    @Expose
    var result: Result? = null

    inner class Result {
        @SerializedName("response")
        @Expose
        var response: ChatHireModel? = null

        @SerializedName("response_code")
        @Expose
        var responseCode: String=""

        @SerializedName("ratingresponse")
        @Expose
        var ratingresponse: String=""

        /**
         * Reuses AcceptContactInfoPojo as a nested JSON object that holds teacher and student
         * email and phone.
         */
        @SerializedName("user_response")
        @Expose
        var userResponse: AcceptContactInfoPojo? = null

        /**
         * The hyphenated JSON key is not a valid Kotlin name, so SerializedName maps it to
         * quotationResponses; the list stays null when the key is absent.
         */
        @SerializedName("quotation-responses")
        @Expose
        var quotationResponses: ArrayList<ChatChildModel>? = null

    }
}
