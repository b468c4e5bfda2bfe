/*
 * Holds the teacher's and student's email and phone as Gson reads them from one JSON object; each
 * keeps its empty-string default until its key is read.
 */
package app.education.researchpioneers.models.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AcceptContactInfoPojo {

    @SerializedName("teacher_email")
    @Expose
    val teacherEmail: String=""


    @SerializedName("teacher_phone")
    @Expose
    val teacherPhone: String=""

    @SerializedName("student_email")
    @Expose
    val studentEmail: String=""


    @SerializedName("student_phone")
    @Expose
    val studentPhone: String=""


}
