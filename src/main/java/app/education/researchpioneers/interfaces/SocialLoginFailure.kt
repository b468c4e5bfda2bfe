package app.education.researchpioneers.interfaces

/** Called when the social account is not registered yet: the user goes to sign-up. */
interface SocialLoginFailure {
    fun takeUserToSignUp(socialId: String, socialName: String, socialEmail: String, socialPic: String)
}
