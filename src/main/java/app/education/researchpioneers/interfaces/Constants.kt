/*
 * Every value is an interface property with a getter, so classes that implement Constants, such as
 * DatePickerHelper and PermissionsHelper, read them without a prefix. The groups are: server
 * credentials and base address, SharedPreferences keys and locale codes, SimpleDateFormat
 * patterns, drawer indices, item and click type codes, and request codes. Codes are unique only
 * inside their own group.
 */
package app.education.researchpioneers.interfaces

interface Constants {

    enum class LOADER_TYPE { NORMAL, PAGINATION, SWIPE }

    // The backend's address is a setting: the system property below, else the stand-in on this machine.
    val BaseURL: String get() = System.getProperty("researchpioneers.baseUrl") ?: "http://localhost:8765/"
    val API_USERNAME: String get() = "researchpioneers"
    val API_PASSWORD: String get() = "rp-api-2020"
    val ANDROID: String get() = "android"
    val STUDENT: String get() = "student"
    val TEACHER: String get() = "teacher"

    val SP_accessToken: String get() = "accessToken"
    val SP_userModel: String get() = "userModel"
    val SP_userType: String get() = "userType"
    val SP_isUserLoggedIn: String get() = "isUserLoggedIn"
    val SP_locale: String get() = "locale"
    val LOCALE_ENGLISH: String get() = "en"
    val LOCALE_ARABIC: String get() = "ar"

    val DATE: String get() = "yyyy-MM-dd"
    val TIME_FORMAT: String get() = "HH:mm"
    val DATE1: String get() = "yyyy-MM-dd HH:mm:ss"
    val DATE2: String get() = "dd MMM yyyy"
    val DATE3: String get() = "dd MMM, hh:mm a"

    /**
     * Dashboard compares the index it gets from MainFragmentHelper with LOGOUT, and runs the
     * logout call for that index instead of showing a fragment.
     */
    val FIND_YOUR_TEACHER: Int get() = 1
    val REQUESTS: Int get() = 2
    val CHANGE_PASSWORD: Int get() = 3
    val CONTACT_US: Int get() = 4
    val SETTINGS: Int get() = 5
    val LOGOUT: Int get() = 6

    val HIRE_REQUEST_SENT_BY_STUDENT_TO_TEACHER: Int get() = 10
    val QUOTE_SENT_BY_TEACHER_TO_STUDENT: Int get() = 11
    val QUOTE_ACCEPTED_BY_STUDENT: Int get() = 12
    val QUOTE_REJECTED_BY_STUDENT: Int get() = 13
    val UNKNOWN_TYPE_OF_VIEW_FOUND: Int get() = 14

    val SEND_QUOTE_TO_STUDENT_BY_TEACHER: Int get() = 20
    val ACCEPT_THE_QUOTE: Int get() = 21
    val REJECT_THE_QUOTE: Int get() = 22
    val RESEND_QUOTE_TO_STUDENT_BY_TEACHER: Int get() = 23
    val RATE_TEACHER_BY_STUDENT: Int get() = 24
    val OPEN_IMAGE_FILE_OR_PDF: Int get() = 25
    val SEE_TEACHER_DETAILS: Int get() = 26
    val SELECT_UNSELECT_SUBJECT: Int get() = 27

    /**
     * PermissionsHelper passes RC_GALLERY_CAMERA or RC_GALLERY to requestPermissions, so the
     * result comes back under that code.
     */
    val RC_GALLERY_CAMERA: Int get() = 501
    val RC_GALLERY: Int get() = 502
    val RC_CROP_INTENT: Int get() = 503
    val RC_PICK_SUBJECTS: Int get() = 504

    /**
     * SQUARE and NO_MIN_CURRENT_MAX are both 1: CropImage compares its cropType extra with the
     * first, and DatePickerHelper compares its mode with the second.
     */
    val SQUARE: Int get() = 1
    val NO_MIN_CURRENT_MAX: Int get() = 1
}
