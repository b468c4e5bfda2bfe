/*
 * Checks and requests two permission sets: camera with storage, and storage alone. A check passes
 * only when every permission in its set is granted. A request sends the whole set with
 * RC_GALLERY_CAMERA or RC_GALLERY, so the answer reaches the activity's onRequestPermissionsResult
 * under that code. Dashboard passes such answers on to its current fragment.
 */
package app.education.researchpioneers.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.education.researchpioneers.interfaces.Constants

object PermissionsHelper : Constants {

    private val CAMERA_GALLERY = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val GALLERY = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private fun granted(activity: Activity, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    fun checkPermissionCG(activity: Activity): Boolean = granted(activity, CAMERA_GALLERY)

    fun requestPermissionCG(activity: Activity) {
        ActivityCompat.requestPermissions(activity, CAMERA_GALLERY, RC_GALLERY_CAMERA)
    }

    fun checkPermissionGallery(activity: Activity): Boolean = granted(activity, GALLERY)

    fun requestPermissionGallery(activity: Activity) {
        ActivityCompat.requestPermissions(activity, GALLERY, RC_GALLERY)
    }
}
