package app.education.researchpioneers.ui.activities.common

import app.education.researchpioneers.models.UserModel

import com.google.gson.reflect.TypeToken

/**
 * Subclass that captures UserModel's generic type for Gson (de)serialization.
 */
class ViewAndEditProfileStudentEditUserModelType internal constructor() : TypeToken<UserModel>()
