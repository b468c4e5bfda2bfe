/*
 * Holds one request entry read by Gson from keys such as "student_id", "teacher_id" and "status".
 * Private setters leave outside code only reading what Gson writes by reflection; nullable fields
 * stay null when their key is absent.
 */
package app.education.researchpioneers.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RequestModel {
    @Expose
    @SerializedName("id")
    var id: String? = null
        private set

    @Expose
    @SerializedName("status")
    var status: String? = null
        private set

    @Expose
    @SerializedName("student_id")
    val studentId: String = ""

    @Expose
    @SerializedName("teacher_id")
    val teacherId: String = ""

    @Expose
    @SerializedName("name")
    var name: String? = null
        private set

    @Expose
    @SerializedName("subject")
    var subject: String? = null
        private set

    @Expose
    @SerializedName("profile_image")
    var profileImage: String? = null
        private set

    @Expose
    @SerializedName("created_on")
    var createdOn: String? = null
        private set

}
