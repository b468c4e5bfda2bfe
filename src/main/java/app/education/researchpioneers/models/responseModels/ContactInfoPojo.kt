/*
 * Gson maps a contact-info reply into result, which nests a ContactInfoModel next to the response
 * code.
 */
package app.education.researchpioneers.models.responseModels

import app.education.researchpioneers.models.ContactInfoModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactInfoPojo {

    @SerializedName("result")
    @Expose
    var result: Result? = null
        private set

    inner class Result {

        /**
         * Stays null when the reply has no response key or sends JSON null for it.
         */
        @SerializedName("response")
        @Expose
        var response: ContactInfoModel? = null

        @SerializedName("response_code")
        @Expose
        var responseCode: String=""

    }
}
