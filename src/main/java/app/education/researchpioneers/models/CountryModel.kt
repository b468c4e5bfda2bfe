/*
 * A country with id, name and sortname. Serializable lets it travel in an Intent extra or a
 * Bundle.
 */
package app.education.researchpioneers.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CountryModel : Serializable {
    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("sortname")
    var sortname: String? = null
}
