/*
 * Declares the backend calls for Retrofit. Every method posts to the "api" path relative to the
 * base URL and returns an unparsed Call<ResponseBody>, so each caller reads the body string and
 * parses it itself, as Dashboard's logout does with Gson. Every method begins with the
 * api_username and api_password fields, which Dashboard fills from API_USERNAME and API_PASSWORD.
 * Form-encoded methods take plain strings and ints. Multipart methods need each value wrapped in a
 * RequestBody, and take a file as a nullable MultipartBody.Part. A Call is built, then enqueued,
 * and can run only once.
 */
package app.education.researchpioneers.interfaces

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

// One server script switches on the "action" field; calls that pass no action carry it in the path.
interface RetrofitInterface {

    /**
     * The action value comes from the caller, so a wrong string reaches the server unchanged. The
     * three device fields are sent with the email and password.
     */
    @FormUrlEncoded
    @POST("api")
    fun loginAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("device_type") deviceType: String,
        @Field("device_id") deviceId: String,
        @Field("device_token") deviceToken: String
    ): Call<ResponseBody>

    /**
     * Unlike loginAPI, no password field is sent: the email and the three device fields follow the
     * action.
     */
    @FormUrlEncoded
    @POST("api")
    fun socialLoginAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String,
        @Field("email") email: String,
        @Field("device_type") deviceType: String,
        @Field("device_id") deviceId: String,
        @Field("device_token") deviceToken: String
    ): Call<ResponseBody>

    /**
     * Only the email follows the credentials and action.
     */
    @FormUrlEncoded
    @POST("api")
    fun forgotPasswordAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String,
        @Field("email") email: String
    ): Call<ResponseBody>

    /**
     * user_id is an Int here, while logoutAPI and the list calls take it as a String; form
     * encoding sends both as the same text.
     */
    @FormUrlEncoded
    @POST("api")
    fun checkDeactivateStatusAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String,
        @Field("user_id") userId: Int,
        @Field("user_type") userType: String
    ): Call<ResponseBody>

    /**
     * Sends nothing beyond the credentials and the action.
     */
    @FormUrlEncoded
    @POST("api")
    fun getAllCountriesAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String
    ): Call<ResponseBody>

    /**
     * Sends nothing beyond the credentials and the action, like getAllCountriesAPI.
     */
    @FormUrlEncoded
    @POST("api")
    fun getAllSubjectsAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String
    ): Call<ResponseBody>

    /**
     * Form-encoded, so no file can go with the student sign-up. country is sent as an Int, the
     * same type as CountryModel.id.
     */
    @FormUrlEncoded
    @POST("api")
    fun studentSignUpAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String,
        @Field("user_type") userType: String,
        @Field("sex") sex: String,
        @Field("name") name: String,
        @Field("phone") phone: String,
        @Field("email") email: String,
        @Field("dob") dob: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("institution") institution: String,
        @Field("nationality") nationality: String,
        @Field("major") major: String,
        @Field("country") country: Int,
        @Field("fbid") fbid: String,
        @Field("device_type") deviceType: String,
        @Field("device_id") deviceId: String,
        @Field("device_token") deviceToken: String
    ): Call<ResponseBody>

    /**
     * Multipart only because of the optional cv part, so the caller must wrap every other value,
     * country included, in a RequestBody. Retrofit leaves a null cv out of the request. subjects
     * is a single part, so several subjects must travel as one string.
     */
    @Multipart
    @POST("api")
    fun teacherSignUpAPI(
        @Part("api_username") apiUsername: RequestBody,
        @Part("api_password") apiPassword: RequestBody,
        @Part("action") action: RequestBody,
        @Part("user_type") userType: RequestBody,
        @Part("sex") sex: RequestBody,
        @Part("name") name: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("email") email: RequestBody,
        @Part("dob") dob: RequestBody,
        @Part("username") username: RequestBody,
        @Part("password") password: RequestBody,
        @Part("reward_account") rewardAccount: RequestBody,
        @Part("subjects") subjects: RequestBody,
        @Part("nationality") nationality: RequestBody,
        @Part("major") major: RequestBody,
        @Part("country") country: RequestBody,
        @Part("fbid") fbid: RequestBody,
        @Part("device_type") deviceType: RequestBody,
        @Part("device_id") deviceId: RequestBody,
        @Part("device_token") deviceToken: RequestBody,
        @Part cv: MultipartBody.Part?,
        @Part("hourly_rate") hourlyRate: RequestBody,
        @Part("assignment_rate") assignmentRate: RequestBody,
        @Part("availability_assignment") availability: RequestBody,
        @Part("description") description: RequestBody
    ): Call<ResponseBody>

    /**
     * The chat is identified by the pair hire_id and teacher_id, and both are sent as strings.
     */
    @FormUrlEncoded
    @POST("api?action=chat")
    fun getMainChatDetailsAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("hire_id") hireId: String,
        @Field("teacher_id") teacherId: String
    ): Call<ResponseBody>

    /**
     * The parameter order here is hire, teacher, student. rejectQuoteAPI, rateTeacherAPI and
     * acceptQuoteAPI use hire, student, teacher, so positional arguments must not be copied
     * between them. The quote text goes in the comments field.
     */
    @FormUrlEncoded
    @POST("api?action=sendquote")
    fun sendQuoteAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("hire_id") hireId: String,
        @Field("teacher_id") teacherId: String,
        @Field("student_id") studentId: String,
        @Field("comments") quote: String
    ): Call<ResponseBody>

    /**
     * The reason goes in the comments field, the same field sendQuoteAPI uses for the quote.
     */
    @FormUrlEncoded
    @POST("api?action=rejectquote")
    fun rejectQuoteAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("hire_id") hireId: String,
        @Field("student_id") studentId: String,
        @Field("teacher_id") teacherId: String,
        @Field("comments") reason: String
    ): Call<ResponseBody>

    /**
     * rating is a String, so the caller decides how the number is formatted; the server gets that
     * text as given.
     */
    @FormUrlEncoded
    @POST("api?action=rateteacher")
    fun rateTeacherAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("hire_id") hireId: String,
        @Field("student_id") studentId: String,
        @Field("teacher_id") teacherId: String,
        @Field("rating") rating: String
    ): Call<ResponseBody>

    /**
     * Along with the comments message, this sends accept_location and timelocate as plain strings,
     * and no format is enforced for either.
     */
    @FormUrlEncoded
    @POST("api?action=acceptquote")
    fun acceptQuoteAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("hire_id") hireId: String,
        @Field("student_id") studentId: String,
        @Field("teacher_id") teacherId: String,
        @Field("comments") message: String,
        @Field("accept_location") location: String,
        @Field("timelocate") time: String
    ): Call<ResponseBody>

    /**
     * Multipart only so it can carry the cv part. If cv is null, Retrofit drops that part and only
     * the credentials, action and user_id are sent.
     */
    @Multipart
    @POST("api")
    fun changeCVAPI(
        @Part("api_username") apiUsername: RequestBody,
        @Part("api_password") apiPassword: RequestBody,
        @Part("action") action: RequestBody,
        @Part("user_id") userId: RequestBody,
        @Part cv: MultipartBody.Part?
    ): Call<ResponseBody>

    /**
     * Sends the profile fields of studentSignUpAPI, minus name, phone, email, username, password,
     * fbid and the device fields, keyed by the Int user_id.
     */
    @FormUrlEncoded
    @POST("api")
    fun studentEditProfileAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String,
        @Field("user_id") userId: Int,
        @Field("user_type") userType: String,
        @Field("sex") sex: String,
        @Field("dob") dob: String,
        @Field("institution") institution: String,
        @Field("nationality") nationality: String,
        @Field("major") major: String,
        @Field("country") country: Int
    ): Call<ResponseBody>

    /**
     * Form-encoded, unlike teacherSignUpAPI, so the cv can't change here; changeCVAPI does that.
     * It also sends institution, which teacher sign-up doesn't send.
     */
    @FormUrlEncoded
    @POST("api")
    fun teacherEditProfileAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String,
        @Field("user_id") userId: Int,
        @Field("user_type") userType: String,
        @Field("sex") sex: String,
        @Field("dob") dob: String,
        @Field("institution") institution: String,
        @Field("nationality") nationality: String,
        @Field("major") major: String,
        @Field("country") country: Int,
        @Field("subjects") subjects: String,
        @Field("hourly_rate") hourlyRate: String,
        @Field("assignment_rate") assignmentRate: String,
        @Field("availability_assignment") availability: String,
        @Field("description") description: String
    ): Call<ResponseBody>

    /**
     * The image goes in profileImage. Unlike changeCVAPI, this also sends user_type along with
     * user_id.
     */
    @Multipart
    @POST("api")
    fun changeProfilePicAPI(
        @Part("api_username") apiUsername: RequestBody,
        @Part("api_password") apiPassword: RequestBody,
        @Part("action") action: RequestBody,
        @Part("user_id") userId: RequestBody,
        @Part("user_type") userType: RequestBody,
        @Part profileImage: MultipartBody.Part?
    ): Call<ResponseBody>

    /**
     * Sends only user_id, as a String, with the action in the path.
     */
    @FormUrlEncoded
    @POST("api?action=userdetails")
    fun getTeacherDetailsAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("user_id") userId: String
    ): Call<ResponseBody>

    /**
     * Multipart with the action in the path. subject is one text part, and a null attachment is
     * left out.
     */
    @Multipart
    @POST("api?action=hire")
    fun hireTeacherAPI(
        @Part("api_username") apiUsername: RequestBody,
        @Part("api_password") apiPassword: RequestBody,
        @Part("student_id") studentId: RequestBody,
        @Part("teacher_id") teacherId: RequestBody,
        @Part("subject") subject: RequestBody,
        @Part attachment: MultipartBody.Part?
    ): Call<ResponseBody>

    /**
     * Sends nothing beyond the credentials and the action.
     */
    @FormUrlEncoded
    @POST("api")
    fun getContactInfoAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String
    ): Call<ResponseBody>

    /**
     * Every text value is a RequestBody. A null attachment is left out, so the message can be sent
     * on its own.
     */
    @Multipart
    @POST("api")
    fun sendFeedbackAPI(
        @Part("api_username") apiUsername: RequestBody,
        @Part("api_password") apiPassword: RequestBody,
        @Part("action") action: RequestBody,
        @Part("message") message: RequestBody,
        @Part("user_id") userId: RequestBody,
        @Part("user_type") userType: RequestBody,
        @Part("query_type") queryType: RequestBody,
        @Part attachment: MultipartBody.Part?
    ): Call<ResponseBody>

    /**
     * status and user_id are Strings, and page is an Int that picks which page of results to
     * return.
     */
    @FormUrlEncoded
    @POST("api?action=studentrequests")
    fun getStudentActivityMainList(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("user_id") userId: String,
        @Field("status") status: String,
        @Field("page") page: Int
    ): Call<ResponseBody>

    /**
     * Same fields as getStudentActivityMainList, but with a different action in the path.
     */
    @FormUrlEncoded
    @POST("api?action=teacherrequests")
    fun getTeacherActivityMainList(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("user_id") userId: String,
        @Field("status") status: String,
        @Field("page") page: Int
    ): Call<ResponseBody>

    /**
     * The account is identified by email and user_type, not by user_id, and the old and new
     * passwords go in the same form.
     */
    @FormUrlEncoded
    @POST("api")
    fun changePasswordAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String,
        @Field("user_type") userType: String,
        @Field("email") email: String,
        @Field("old_password") oldPassword: String,
        @Field("new_password") newPassword: String
    ): Call<ResponseBody>

    /**
     * country and subject are Strings here, while the sign-up and edit calls send country as an
     * Int.
     */
    @FormUrlEncoded
    @POST("api")
    fun findTeachersAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String,
        @Field("country") country: String,
        @Field("subject") subject: String,
        @Field("page") page: Int
    ): Call<ResponseBody>

    /**
     * Dashboard calls this with the action "logout" and the stored user's id, then parses the body
     * as LogoutPojo.
     */
    @FormUrlEncoded
    @POST("api")
    fun logoutAPI(
        @Field("api_username") apiUsername: String,
        @Field("api_password") apiPassword: String,
        @Field("action") action: String,
        @Field("user_id") userId: String
    ): Call<ResponseBody>
}
