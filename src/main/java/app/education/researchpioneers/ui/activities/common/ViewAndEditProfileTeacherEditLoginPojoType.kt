package app.education.researchpioneers.ui.activities.common

import app.education.researchpioneers.models.responseModels.LoginPojo

import com.google.gson.reflect.TypeToken

/**
 * Subclass that captures LoginPojo's generic type for Gson deserialization.
 */
class ViewAndEditProfileTeacherEditLoginPojoType internal constructor() : TypeToken<LoginPojo>()
