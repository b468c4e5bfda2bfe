// Stands in for the app's backend: each action's reply, computed from the state and the request.
package stubs.backend

import java.util.Locale

private val SIGNUP_KEYS = listOf(
    "user_type", "sex", "name", "phone", "email", "dob", "username", "password", "institution", "nationality", "major",
    "country", "fbid", "device_type", "device_id", "device_token", "subjects", "hourly_rate", "assignment_rate",
    "availability_assignment", "description"
)
private val PROFILE_KEYS = listOf(
    "sex", "dob", "institution", "nationality", "major", "country", "subjects", "hourly_rate", "assignment_rate",
    "availability_assignment", "description"
)

internal fun res(code: String, vararg fields: Pair<String, Any>) =
    mapOf("result" to linkedMapOf<String, Any>("response_code" to code, *fields))

private fun msg(code: String, message: String) = res(code, "response_message" to message)

private fun <T> List<T>.page(p: Map<String, String>, size: Int) = drop(p["page"]?.toIntOrNull() ?: 0).take(size)

internal fun BackendServer.userJson(u: User): Map<String, String> {
    val country = countries.find { it.id.toString() == u.country }
    val ratings = hires.filter { it.teacherId == u.id && it.rating > 0 }.map { it.rating }
    return linkedMapOf("id" to u.id.toString()) + u.data + mapOf(
        "password" to "", "country_name" to (country?.name ?: ""), "currency_code" to (country?.currency ?: ""),
        "thumbnail_path" to u.data["profile_image"]!!, "active" to if (u.active) "1" else "0", "upload_by" to "",
        "rating" to if (ratings.isEmpty()) "0" else String.format(Locale.US, "%.1f", ratings.average())
    )
}

private fun BackendServer.userReply(u: User, message: String) =
    res("200", "response" to userJson(u), "user_type" to u.userType, "response_message" to message)

private fun BackendServer.signIn(u: User, p: Map<String, String>): Map<String, Any> {
    if (!u.active) return msg("401", "Your account has been deactivated")
    listOf("device_type", "device_id", "device_token").forEach { u.data[it] = p[it].orEmpty() }
    u.data["login_status"] = "1"
    return userReply(u, "Logged in successfully")
}

private fun BackendServer.addQuote(h: Hire, from: Int, to: Int, status: String, p: Map<String, String>, reply: String): Map<String, Any> {
    h.quotes.add(
        Quote(++lastId, from, to, p["comments"].orEmpty(), status, now(), p["accept_location"].orEmpty(), p["timelocate"].orEmpty())
    )
    return res("200", "response" to reply)
}

/** The reply to one action, or null for an action this server does not know. */
internal fun BackendServer.answer(action: String, p: Map<String, String>, files: Map<String, Upload>): Map<String, Any>? {
    val user = p["user_id"]?.let { id -> users.find { it.id.toString() == id } }
    val byEmail = p["email"]?.takeIf { it.isNotBlank() }?.let { e -> users.find { it.email.equals(e.trim(), true) } }
    val hire = hires.find {
        it.id.toString() == p["hire_id"] && it.studentId.toString() == p["student_id"] && it.teacherId.toString() == p["teacher_id"]
    }
    return when (action) {
        "login" -> if (byEmail == null || byEmail.password != p["password"]) msg("400", "Invalid email or password")
            else signIn(byEmail, p)
        "fbcheck" -> if (byEmail == null) msg("-1", "This account is not registered") else signIn(byEmail, p)
        "checkstatus" -> when {
            user == null -> res("404", "response" to "User not found")
            user.active -> res("200", "response" to "Active")
            else -> res("401", "response" to "Deactivated")
        }
        "forgotpass" -> if (byEmail == null) msg("404", "No account is registered with this email") else {
            forgotPasswordRequests.add(ForgotPasswordRequest(byEmail.email, now()))
            byEmail.data["forgot_password_status"] = "1"
            msg("200", "A link to reset your password has been sent to ${byEmail.email}")
        }
        "getcountries" -> res("200", "response" to countries.map { mapOf("id" to it.id, "name" to it.name, "sortname" to it.sortname) })
        "getsubjects" -> res("200", "response" to subjects.map { mapOf("id" to it.id.toString(), "name" to it.name) })
        "contactinfo" -> res("200", "response" to mapOf("id" to "1", "email" to contact.email, "link" to contact.link, "phone" to contact.phone))
        "signup" -> when {
            p["user_type"] != "student" && p["user_type"] != "teacher" -> msg("400", "Unknown user type")
            byEmail != null -> msg("409", "This email is already registered")
            users.any { it.username.equals(p["username"].orEmpty(), true) } -> msg("409", "This username is already taken")
            else -> {
                val u = User(++lastId)
                SIGNUP_KEYS.forEach { k -> p[k]?.let { u.data[k] = it.trim() } }
                files["cv"]?.let { u.data["cv"] = store(it) }
                u.data["created"] = now()
                u.data["updated"] = u.data["created"]!!
                users.add(u)
                res("200", "response_message" to "Registered successfully", "data" to userJson(u))
            }
        }
        "changepassword" -> when {
            byEmail == null -> msg("404", "No account is registered with this email")
            byEmail.password != p["old_password"] -> msg("400", "The old password is incorrect")
            else -> {
                byEmail.password = p["new_password"].orEmpty()
                msg("200", "Password changed successfully")
            }
        }
        "updateprofile", "editdp", "editcv" -> {
            val file = files[if (action == "editdp") "profile_image" else "cv"]
            when {
                user == null -> msg("404", "User not found")
                action != "updateprofile" && file == null -> msg("400", "No file was uploaded")
                else -> {
                    if (action == "updateprofile") PROFILE_KEYS.forEach { k -> p[k]?.let { user.data[k] = it.trim() } }
                    else user.data[if (action == "editdp") "profile_image" else "cv"] = store(file!!)
                    user.data["updated"] = now()
                    userReply(user, "Profile updated successfully")
                }
            }
        }
        "searchteacher" -> {
            val country = p["country"].orEmpty()
            val subject = p["subject"].orEmpty().trim()
            val found = users.filter { u ->
                u.userType == "teacher" && u.active && (country.isEmpty() || u.country == country) &&
                    (subject.isEmpty() || u.data["subjects"]!!.split(",").any { it.trim().equals(subject, true) })
            }.page(p, 20)
            if (found.isEmpty()) msg("404", "No teacher found")
            else res("200", "response" to found.map { userJson(it) }, "response_message" to "")
        }
        "userdetails" -> if (user == null) msg("404", "User not found")
            else res("200", "response" to userJson(user), "response_message" to "")
        "logout" -> if (user == null) msg("404", "User not found") else {
            user.data["device_token"] = ""
            user.data["login_status"] = "0"
            res("200", "response" to "Logged out successfully")
        }
        "hire" -> {
            val student = users.find { it.id.toString() == p["student_id"] }
            val teacher = users.find { it.id.toString() == p["teacher_id"] && it.userType == "teacher" }
            if (student == null || teacher == null) msg("404", "Teacher not found") else {
                val attachment = files["attachment"]?.let { store(it) } ?: ""
                hires.add(Hire(++lastId, student.id, teacher.id, p["subject"].orEmpty(), attachment, now()))
                msg("200", "Your request has been sent to ${teacher.name}")
            }
        }
        "studentrequests", "teacherrequests" -> {
            val asStudent = action == "studentrequests"
            val rows = hires.filter { (if (asStudent) it.studentId else it.teacherId) == user?.id && it.status == p["status"] }
                .sortedByDescending { it.id }.page(p, 10).map { h ->
                    val other = users.find { it.id == if (asStudent) h.teacherId else h.studentId }
                    mapOf(
                        "id" to h.id.toString(), "status" to h.status, "student_id" to h.studentId.toString(),
                        "teacher_id" to h.teacherId.toString(), "name" to (other?.name ?: ""), "subject" to h.subject,
                        "profile_image" to (other?.data?.get("profile_image") ?: ""), "created_on" to h.createdOn
                    )
                }
            res("200", "response" to rows, "response_message" to if (rows.isEmpty()) "No requests found" else "")
        }
        "chat" -> {
            val h = hires.find { it.id.toString() == p["hire_id"] && it.teacherId.toString() == p["teacher_id"] }
            val student = users.find { it.id == h?.studentId }
            val teacher = users.find { it.id == h?.teacherId }
            if (h == null || student == null || teacher == null) msg("404", "Request not found")
            else res(
                "200",
                "response" to mapOf(
                    "id" to h.id.toString(), "student_id" to h.studentId.toString(), "teacher_id" to h.teacherId.toString(),
                    "subject" to h.subject, "attachment" to h.attachment, "status" to h.status, "created_on" to h.createdOn
                ),
                "ratingresponse" to h.rating.toString(),
                "user_response" to mapOf(
                    "teacher_email" to teacher.email, "teacher_phone" to teacher.phone,
                    "student_email" to student.email, "student_phone" to student.phone
                ),
                "quotation-responses" to h.quotes.map {
                    mapOf(
                        "id" to it.id.toString(), "hire_id" to h.id.toString(), "sender_id" to it.senderId.toString(),
                        "receiver_id" to it.receiverId.toString(), "comments" to it.comments,
                        "activity_status" to it.activityStatus, "created_on" to it.createdOn,
                        "accept_location" to it.acceptLocation, "timelocate" to it.timelocate
                    )
                }
            )
        }
        "sendquote" -> if (hire == null) msg("404", "Request not found") else {
            if (hire.status == "2") hire.status = "0"
            addQuote(hire, hire.teacherId, hire.studentId, "1", p, "Quote sent")
        }
        "rejectquote" -> if (hire == null) msg("404", "Request not found") else {
            hire.status = "2"
            addQuote(hire, hire.studentId, hire.teacherId, "3", p, "Quote rejected")
        }
        "acceptquote" -> if (hire == null) msg("404", "Request not found") else {
            hire.status = "1"
            addQuote(hire, hire.studentId, hire.teacherId, "2", p, "Quote accepted")
        }
        "rateteacher" -> {
            val rating = p["rating"]?.toIntOrNull()
            when {
                hire == null -> msg("404", "Request not found")
                rating == null || rating !in 1..5 -> msg("400", "Invalid rating")
                else -> {
                    hire.rating = rating
                    hire.status = "3"
                    res("200", "response" to "Rating saved")
                }
            }
        }
        "sendenquiry" -> {
            val attachment = files["attachment"]?.let { store(it) } ?: ""
            enquiries.add(Enquiry(p["user_id"].orEmpty(), p["user_type"].orEmpty(), p["query_type"].orEmpty(), p["message"].orEmpty(), attachment))
            res("200", "response" to "1")
        }
        else -> null
    }
}
