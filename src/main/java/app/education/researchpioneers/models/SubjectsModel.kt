/*
 * Holds one subject from "id", "teacher_id", "name" and "sub_code", where sub_code is typed Any
 * and keeps whatever JSON type arrives.
 */
package app.education.researchpioneers.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubjectsModel {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("teacher_id")
    var teacherId: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("sub_code")
    var subCode: Any? = null

    /**
     * Not serialized; starts false and only changes when code sets it.
     */
    var isSelected: Boolean = false

}
