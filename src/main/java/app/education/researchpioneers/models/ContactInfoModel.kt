/*
 * Read-only contact record that Gson fills from the "id", "email", "link" and "phone" keys, where
 * a missing key leaves an empty string.
 */
package app.education.researchpioneers.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactInfoModel {
    @Expose
    @SerializedName("id")
    val id: String = ""

    @Expose
    @SerializedName("email")
    val email: String = ""

    @Expose
    @SerializedName("link")
    val link: String = ""

    @Expose
    @SerializedName("phone")
    val phone: String = ""

}
