/*
 * Gson maps a subject-list reply into result, which holds SubjectsModel entries and a response
 * code.
 */
package app.education.researchpioneers.models.responseModels

import app.education.researchpioneers.models.SubjectsModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubjectsPojo {

    @SerializedName("result")
    @Expose
    var result: Result? = null

    inner class Result {

        /**
         * Both fields stay null when their keys are absent, so a missing list reads as null rather
         * than empty.
         */
        @SerializedName("response")
        @Expose
        var response: ArrayList<SubjectsModel>? = null

        @SerializedName("response_code")
        @Expose
        var responseCode: String? = null

    }
}
