// Stand-in for EasyImage: takes a photo or picks one from the gallery and hands it back as a cache file.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

object EasyImage {
    enum class ImageSource { GALLERY, CAMERA }

    private const val RC_GALLERY = 7001
    private const val RC_CAMERA = 7002
    private const val AUTHORITY = "app.education.researchpioneers.fileprovider"
    /**
     * Unlike EasyImage, which saves the camera file and type in shared preferences, these are kept
     * only in memory, so they are lost if the process dies while the camera app is open.
     */
    private var cameraFile: File? = null
    private var pickType = 0

    @JvmStatic
    fun openGallery(activity: Activity?, type: Int) {
        pickType = type
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        try {
            activity!!.startActivityForResult(intent, RC_GALLERY)
        } catch (e: ActivityNotFoundException) {
            start(activity!!, Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RC_GALLERY)
        }
    }

    @JvmStatic
    fun openCamera(activity: Activity?, type: Int) {
        pickType = type
        val file = File(activity!!.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
        cameraFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        start(activity, intent, RC_CAMERA)
    }

    private fun start(activity: Activity, intent: Intent, requestCode: Int) {
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "No app can do this", Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity?, callback: DefaultCallback) {
        if (requestCode != RC_GALLERY && requestCode != RC_CAMERA) return
        val source = if (requestCode == RC_CAMERA) ImageSource.CAMERA else ImageSource.GALLERY
        if (resultCode != Activity.RESULT_OK) {
            if (source == ImageSource.CAMERA) cameraFile?.delete()
            callback.onCanceled(source, pickType)
            return
        }
        try {
            val file = if (source == ImageSource.CAMERA) cameraFile else copyToCache(activity!!, data)
            if (file == null || file.length() == 0L) throw IOException("No image was returned")
            callback.onImagesPicked(listOf(file), source, pickType)
        } catch (e: Exception) {
            callback.onImagePickerError(e, source, pickType)
        }
    }

    private fun copyToCache(activity: Activity, data: Intent?): File {
        val uri = data?.data ?: throw IOException("No image was returned")
        val resolver = activity.contentResolver
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "jpg"
        val file = File(activity.cacheDir, "picked_${System.currentTimeMillis()}.$ext")
        (resolver.openInputStream(uri) ?: throw IOException("Cannot read $uri")).use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }
}
