package app.education.researchpioneers.ui.activities.common

import app.education.researchpioneers.models.responseModels.CountryPojo

import com.google.gson.reflect.TypeToken

/**
 * Subclass that captures CountryPojo's generic type for Gson deserialization.
 */
class ViewAndEditProfileCountriesCountryPojoType internal constructor() : TypeToken<CountryPojo>()
