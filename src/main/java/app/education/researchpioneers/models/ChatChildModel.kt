/*
 * Holds one chat entry that Gson fills from JSON keys such as "hire_id", "sender_id" and
 * "comments", with each mapped string defaulting to empty. It is a SuperChatModel subtype, and its
 * fields without @Expose are left for code to set after parsing.
 */
package app.education.researchpioneers.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChatChildModel : SuperChatModel() {
    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("hire_id")
    var hireId: String = ""

    @Expose
    @SerializedName("sender_id")
    var senderId: String = ""

    @Expose
    @SerializedName("receiver_id")
    var receiverId: String = ""

    @Expose
    @SerializedName("comments")
    var comments: String = ""

    @Expose
    @SerializedName("activity_status")
    var activityStatus: String = ""

    @Expose
    @SerializedName("created_on")
    var createdOn: String = ""

    @Expose
    @SerializedName("accept_location")
    var acceptLocation: String = ""

    @Expose
    @SerializedName("timelocate")
    var timelocate: String = ""

    var messageType: Int = 0

    var isQuoteRejectedORAccepted: Boolean? = false
    var isQuoteResent: Boolean? = false
    var ratingProvided: Int? = null

    var teacherEmail: String = ""
    var teacherPhone: String = ""
    var studentEmail: String = ""
    var studentPhone: String = ""

}
