/*
 * Gson maps a country-list reply into result, which carries the list of CountryModel entries and a
 * response code.
 */
package app.education.researchpioneers.models.responseModels

import app.education.researchpioneers.models.CountryModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CountryPojo {

    /**
     * Because these properties are lateinit, reading one that Gson never set, such as when its key
     * is absent, throws UninitializedPropertyAccessException.
     */
    @SerializedName("result")
    @Expose
    lateinit var result: Result

    class Result {

        @SerializedName("response")
        @Expose
        lateinit var response: ArrayList<CountryModel>

        @SerializedName("response_code")
        @Expose
        lateinit var responseCode: String

    }
}
