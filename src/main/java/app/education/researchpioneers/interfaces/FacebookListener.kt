/*
 * Success gives four non-null strings, while a failure's reason may be null.
 */
package app.education.researchpioneers.interfaces

interface FacebookListener {
    fun onFacebookSuccess(socialId: String, socialName: String, socialEmail: String, socialPic: String)
    fun onFacebookFail(reason: String?)
}
