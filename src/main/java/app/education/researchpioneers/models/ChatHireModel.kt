/*
 * Gson maps four annotated fields. attachment starts as an empty string, not null. isQuoteSent has
 * no JSON name annotation and starts false.
 */
package app.education.researchpioneers.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The hire itself, shown first in the chat. */
class ChatHireModel : SuperChatModel() {
    @Expose
    @SerializedName("student_id")
    var studentId: String? = null

    @Expose
    @SerializedName("subject")
    var subject: String? = null

    @Expose
    @SerializedName("attachment")
    var attachment: String? = ""

    @Expose
    @SerializedName("created_on")
    var createdOn: String? = null

    var isQuoteSent: Boolean? = false
}
