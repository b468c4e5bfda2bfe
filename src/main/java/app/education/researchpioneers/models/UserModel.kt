/*
 * Holds one user profile that Gson fills from snake_case JSON keys such as "user_type",
 * "currency_code" and "hourly_rate". Every field is a string, even ones that look numeric like the
 * id, rates and rating, so any numeric use needs parsing first. Identity and account fields are
 * read-only vals, while the fields from cv through rating are vars that code may change after
 * parsing. toString gives a multi-line dump for logging.
 */
package app.education.researchpioneers.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserModel {

    /**
     * Defaults to "0" rather than empty, unlike every other field, so a user parsed without an id
     * reads as "0".
     */
    @Expose
    @SerializedName("id")
    val id: String = "0"

    @Expose
    @SerializedName("name")
    val name: String = ""

    @Expose
    @SerializedName("user_type")
    val userType: String = ""

    @Expose
    @SerializedName("username")
    val username: String = ""

    @Expose
    @SerializedName("password")
    val password: String = ""

    @Expose
    @SerializedName("email")
    val email: String = ""

    @Expose
    @SerializedName("country")
    val country: String = ""

    @Expose
    @SerializedName("country_name")
    val countryName: String = ""

    @Expose
    @SerializedName("currency_code")
    val currencyCode: String = ""

    @Expose
    @SerializedName("phone")
    val phone: String = ""

    @Expose
    @SerializedName("sex")
    val sex: String = ""

    @Expose
    @SerializedName("dob")
    val dob: String = ""

    @Expose
    @SerializedName("profile_image")
    val profileImage: String = ""

    @Expose
    @SerializedName("thumbnail_path")
    val thumbnailPath: String = ""

    @Expose
    @SerializedName("nationality")
    val nationality: String = ""

    @Expose
    @SerializedName("institution")
    val institution: String = ""

    @Expose
    @SerializedName("major")
    val major: String = ""

    @Expose
    @SerializedName("fbid")
    val fbid: String = ""

    @Expose
    @SerializedName("active")
    val active: String = ""

    @Expose
    @SerializedName("forgot_password_status")
    val forgotPasswordStatus: String = ""

    @Expose
    @SerializedName("device_type")
    val deviceType: String = ""

    @Expose
    @SerializedName("device_id")
    val deviceId: String = ""

    @Expose
    @SerializedName("device_token")
    val deviceToken: String = ""

    @Expose
    @SerializedName("login_status")
    val loginStatus: String = ""

    @Expose
    @SerializedName("upload_by")
    val uploadBy: String = ""

    @Expose
    @SerializedName("created")
    val created: String = ""

    @Expose
    @SerializedName("updated")
    val updated: String = ""

    /**
     * From here down the fields are vars that code can overwrite after parsing; the fields above
     * are vals that only Gson sets, through reflection.
     */
    @Expose
    @SerializedName("cv")
    var cv: String = ""

    @Expose
    @SerializedName("subjects")
    var subjects: String = ""

    @Expose
    @SerializedName("hourly_rate")
    var hourlyRate: String = ""

    @Expose
    @SerializedName("assignment_rate")
    var assignmentRate: String = ""

    @Expose
    @SerializedName("availability_assignment")
    var availabilityAssignment: String = ""

    @Expose
    @SerializedName("description")
    var description: String = ""

    /**
     * Stored as the received text, and unlike the other vars it is left out of toString.
     */
    @Expose
    @SerializedName("rating")
    var rating: String = ""

    /**
     * Entries are joined with "\n", so a logged value spans one line per field. The password and
     * the device token are left out, so a logged user shows neither.
     */
    override fun toString(): String {
        // countryName and currencyCode are also absent from this string, and a field added to the
        // class shows in logs only once it is added to this template too.
        return "UserModel(id=$id,\n name=$name,\n userType=$userType,\n username=$username,\n email=$email,\n country=$country,\n phone=$phone,\n sex=$sex,\n dob=$dob,\n profileImage=$profileImage,\n thumbnailPath=$thumbnailPath,\n nationality=$nationality,\n institution=$institution,\n major=$major,\n fbid=$fbid,\n active=$active,\n forgotPasswordStatus=$forgotPasswordStatus,\n deviceType=$deviceType,\n deviceId=$deviceId,\n loginStatus=$loginStatus,\n uploadBy=$uploadBy,\n created=$created,\n updated=$updated,\n cv=$cv,\n subjects=$subjects,\n hourlyRate=$hourlyRate,\n assignmentRate=$assignmentRate,\n availabilityAssignment=$availabilityAssignment,\n description=$description)"
    }


}
