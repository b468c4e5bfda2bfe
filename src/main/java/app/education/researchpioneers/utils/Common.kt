/*
 * Shared helpers for Android screens: form-input checks, device ID lookup, swipe-refresh and
 * toolbar styling, saving a bitmap as a JPEG, building multipart text bodies, loading the stored
 * user, and date conversion and comparison. Every helper lives on the companion object, so callers
 * use them as static-style calls on Common. The companion implements Constants, which supplies
 * SP_userModel, DATE and TIME_FORMAT without qualification. The only shared state is the photo
 * bitmap, which any caller can read or replace.
 */
package app.education.researchpioneers.utils

import android.content.Context
import android.graphics.Bitmap
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.models.UserModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import okhttp3.MediaType
import okhttp3.RequestBody

class Common {
    companion object : Constants {
        fun isValidEmail(email: String): Boolean =
            if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) true else false

        /**
         * Length counts untrimmed characters, so six spaces pass while "abc12" (five) fails.
         */
        fun isValidPassword(password: String): Boolean =
            when (TextUtils.isEmpty(password) || password.length < 6) {
                true -> false
                false -> true
            }

        fun validateEditText(text: String): Boolean {
            return when (TextUtils.isEmpty(text)) {
                true -> false
                // The trim drops every character up to and including space, so "  \t" gives false.
                false -> text.trim { it <= ' ' }.isNotEmpty()
            }
        }

        /**
         * Only the length is checked, so "12ab" passes.
         */
        fun validatePhoneNumber(phone: String): Boolean =
            phone.length >= 4

        fun deviceId(ctx: Context): String {
            return Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
        }

        fun setSwipeRefreshLayout(swipeRefreshLayout: SwipeRefreshLayout, context: Context){
            swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(context, R.color.colorWhite))
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(
                ContextCompat.getColor(context, R.color.colorPrimary));
        }

        fun BitmapToFile(bitmap: Bitmap, sharedPref: SharedPref, context: Context): File {
            // The name comes from the current time in the default zone, down to the second, plus
            // ".jpg", and the file goes in the app's private files directory.
            val imageFileName = SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(Date()) + ".jpg"
            var imagesDir = context.filesDir
            var imageFile = File(imagesDir, imageFileName)
            try {
                val outputStream = FileOutputStream(imageFile)
                // JPEG quality 50 on the 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream)
                outputStream.flush()
                outputStream.close()
            } catch (e: Exception) {
                Log.e("common", "Error writing bitmap", e)
            }
            return imageFile
        }

        fun getRequestBodyOfString(string: String): RequestBody{
            // Wraps a plain string as a part body for multipart requests.
            return RequestBody.create(MediaType.parse("multipart/form-data"), string)
        }

        fun setToolbarWithBackAndTitle(ctx: Context,toolbar: Toolbar, title: String, showBack: Boolean?){
            (ctx as AppCompatActivity).setSupportActionBar(toolbar)
            val supportActionBar = ctx.supportActionBar
            if (supportActionBar != null){
                // One flag sets the home icon, the logo and the up arrow together.
                showBack?.let { supportActionBar.setDisplayShowHomeEnabled(it)
                supportActionBar.setDisplayUseLogoEnabled(it)
                supportActionBar.setDisplayHomeAsUpEnabled(it)
                // A null showBack throws here, and the title is then never set.
                supportActionBar.setTitle(title) }?: throw NullPointerException()
            }
        }

        fun getUserModelFromSharedPreference(sp: SharedPref): UserModel {
            val userModel:UserModel
            val value = sp.getString(SP_userModel)
            // A blank or whitespace-only stored value skips Gson and falls back to a new
            // UserModel.
            if (validateEditText(value)){
                userModel = Gson().fromJson(value, object: TypeToken<UserModel>(){}.type)
            }else{
                userModel = UserModel()
            }
            return userModel
        }

        // Parses the date as GMT and formats it in the device's time zone.
        @Throws(ParseException::class)
        fun convertDateFormat(inputFormat: String, outputFormat: String,date: String): String {
            val inputDateFormat = SimpleDateFormat(inputFormat)
            inputDateFormat.timeZone = TimeZone.getTimeZone("GMT")

            val outputDateFormat = SimpleDateFormat(outputFormat)
            outputDateFormat.timeZone = TimeZone.getDefault()

            // A date that does not match inputFormat throws ParseException to the caller. For
            // example, "10:00" with "HH:mm" on a device at GMT+2 gives "12:00".
            return outputDateFormat.format(inputDateFormat.parse(date))
        }

        fun checkIfDateHasPassed(compareWith: String):Boolean{
            try {
                // The pattern joins DATE and TIME_FORMAT with a space, and it parses in the
                // device's zone, unlike convertDateFormat.
                val simpleDateFormat = SimpleDateFormat(DATE +" "+ TIME_FORMAT)
                val currentTimestamp = Calendar.getInstance().time
                // A moment equal to now also counts as passed.
                return !currentTimestamp.before(simpleDateFormat.parse(compareWith))
            }catch (e: Exception){
                e.printStackTrace()
                // Input that cannot be parsed is treated as already passed.
                return true
            }
        }

        /**
         * Held on the companion, so it lives for the whole process and stays null until a caller
         * sets it.
         */
        var photo: Bitmap? = null
    }


}
