// Stands in for the app's backend: the records it holds in memory and the seed data file.
package stubs.backend

class Country(val id: Int = 0, val name: String = "", val sortname: String = "", val currency: String = "")
class Subject(val id: Int = 0, val name: String = "")
class Contact(val email: String = "", val link: String = "", val phone: String = "")
class Seed(val countries: List<Country> = listOf(), val subjects: List<Subject> = listOf(), val contact: Contact = Contact())

/** The user's fields under the app's JSON keys; the id and the active flag apart. */
val USER_KEYS = listOf(
    "name", "user_type", "username", "password", "email", "country", "phone", "sex", "dob", "profile_image",
    "nationality", "institution", "major", "fbid", "device_type", "device_id", "device_token", "cv", "subjects",
    "hourly_rate", "assignment_rate", "availability_assignment", "description", "login_status",
    "forgot_password_status", "created", "updated"
)

class User(val id: Int, val data: MutableMap<String, String> = USER_KEYS.associateWith { "" }.toMutableMap()) {
    var active = true
    var name: String by data
    var email: String by data
    var username: String by data
    var password: String by data
    var country: String by data
    var phone: String by data
    val userType get() = data["user_type"]!!
}

class Quote(
    val id: Int, val senderId: Int, val receiverId: Int, val comments: String, val activityStatus: String,
    val createdOn: String, val acceptLocation: String = "", val timelocate: String = ""
)

class Hire(val id: Int, val studentId: Int, val teacherId: Int, val subject: String, val attachment: String, val createdOn: String) {
    var status = "0"
    var rating = 0
    val quotes = mutableListOf<Quote>()
}

class Enquiry(val userId: String, val userType: String, val queryType: String, val message: String, val attachment: String)
class ForgotPasswordRequest(val email: String, val createdOn: String)
class Upload(val fileName: String, val bytes: ByteArray)
