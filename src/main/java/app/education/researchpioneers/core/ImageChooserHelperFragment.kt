/*
 * Gives a fragment the same camera-or-gallery picker as the activity version, plus a flag that
 * lets the crop step be skipped. setImageChooserListener stores the listener, crop type and
 * shouldCrop; checkPermissions then shows the camera/gallery/back dialog or requests permission,
 * and onRequestPermissionsResult reopens the dialog once it is granted. Picked files reach
 * onActivityResult and then EasyImage's callback. When cropping is off, that callback sends the
 * first file straight to the listener; otherwise onPhotoReturned starts CropImage, and a
 * successful crop is turned into a file from Common.photo. All three stored fields are read only
 * at the end of this chain, so they must be set first.
 */
package app.education.researchpioneers.core

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.app.Dialog
import android.view.Window
import android.widget.TextView

import androidx.core.app.ActivityCompat

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.ImageSelectorListener
import app.education.researchpioneers.utils.Common
import app.education.researchpioneers.utils.Dialogs
import app.education.researchpioneers.utils.PermissionsHelper

import java.io.File

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Usage
 * Activity Should implement ImageSelectorListener
 *
 * For Getting a single image Call:-
 * setImageChooserListener(this, SQUARE,true)
 * and then checkPermissions().
 *
 * The image (cropped when shouldCrop is true) is delivered to ImageSelectorListener.onFileReturned().
 */
open class ImageChooserHelperFragment : BaseFragment() {
    private var imageSelectorListener: ImageSelectorListener? = null
    private var cropType = SQUARE
    /**
     * When false, a picked image of at most 3 whole MiB goes to the listener uncropped.
     */
    private var shouldCrop = true

    fun setImageChooserListener(
        imageSelectorListener: ImageSelectorListener,
        cropType: Int,
        shouldCrop: Boolean
    ) {
        this.imageSelectorListener = imageSelectorListener
        this.cropType = cropType
        this.shouldCrop = shouldCrop
    }

    /**
     * This method needs be called each time before opening Gallery or camera
     */
    fun checkPermissions() {
        if (PermissionsHelper.checkPermissionCG(mContext!!)) {
            dialogSelectImage()
        } else {
            PermissionsHelper.requestPermissionCG(mContext!!)
        }
    }

    private fun dialogSelectImage() {
        // The dialog is built on mContext, so the fragment must be attached, or !! throws.
        val dialog = Dialog(mContext!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_select_image)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        val takePhoto = dialog.findViewById<TextView>(R.id.tv_take_photo)
        val selectFromGallery = dialog.findViewById<TextView>(R.id.tv_select_from_gallery)
        val back = dialog.findViewById<TextView>(R.id.tv_back)
        // Each choice dismisses the dialog before opening the camera or gallery, so it does not
        // stay open behind the picker screen.
        takePhoto.setOnClickListener {
            dialog.dismiss()
            EasyImage.openCamera(mContext!!, 0)
        }
        selectFromGallery.setOnClickListener {
            dialog.dismiss()
            EasyImage.openGallery(mContext!!, 0)
        }
        back.setOnClickListener {
            dialog.dismiss()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == RC_GALLERY_CAMERA) {
            // Only the first grant result decides whether the dialog opens; an empty array counts
            // as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialogSelectImage()
            } else {
                // The toast is shown only when a rationale would be shown for all three
                // permissions; in every other case alertDialogDeny shows the same message.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        mContext!!,
                        android.Manifest.permission.CAMERA
                    ) && ActivityCompat.shouldShowRequestPermissionRationale(
                        mContext!!,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                    ) && ActivityCompat.shouldShowRequestPermissionRationale(
                        mContext!!,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    val permissionDenied = getString(R.string.gallery_permission)
                    showToast(permissionDenied)
                } else {
                    val message = getString(R.string.gallery_permission)
                    Dialogs.alertDialogDeny(message, mContext!!)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Crop results are handled here; every other request code goes to EasyImage.
        if (requestCode == RC_CROP_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Common.photo must be non-null after a successful crop, or !! throws. A cancelled
                // crop sends nothing to the listener.
                imageSelectorListener?.onFileReturned(Common.BitmapToFile(Common.photo!!, sp!!, mContext!!))
            }
        } else {
            EasyImage.handleActivityResult(
                requestCode,
                resultCode,
                data,
                mContext,
                object : DefaultCallback() {
                    override fun onImagesPicked(
                        imageFiles: List<File>,
                        source: EasyImage.ImageSource,
                        type: Int
                    ) {
                        // The crop path is taken when shouldCrop is set, and also for an empty
                        // list, so the size check below never indexes an empty list.
                        if (shouldCrop ||
                            imageFiles.isEmpty()
                        ) onPhotoReturned(imageFiles) else {
                            // Same whole-MiB truncation as onPhotoReturned: 3,500,000 bytes gives
                            // 3 and the file is returned uncropped.
                            val fileSizeInMB: Int =
                                (imageFiles[0].length() / 1048576).toInt()
                            if (fileSizeInMB <= 3) {
                                // The listener gets the same File object that EasyImage supplied.
                                imageSelectorListener?.onFileReturned(imageFiles[0])
                            } else {
                                // loader and mContext must both be non-null here, or !! throws.
                                showSnackBar(loader!!, mContext!!.getString(R.string.image_5_mb))
                            }
                        }
                    }

                })
        }
    }

    fun onPhotoReturned(imageFile: List<File>) {
        // Integer division by 1048576 truncates, e.g. 4,000,000 bytes gives 3 and passes while
        // 5,000,000 gives 4 and is rejected. An empty list throws at index 0.
        val fileSizeInMB: Int = (imageFile[0].length() / 1048576).toInt()
        if (fileSizeInMB <= 3) {
            val intent = Intent(mContext, CropImage::class.java)
            intent.putExtra(
                "imageUri",
                Uri.fromFile(imageFile[0]).toString()
            )
            intent.putExtra("cropType", cropType)
            // Because this is the fragment's own startActivityForResult, the crop outcome comes
            // back to this fragment's onActivityResult under RC_CROP_INTENT.
            startActivityForResult(intent, RC_CROP_INTENT)
        } else {
            // loader and mContext must both be non-null here, or !! throws.
            showSnackBar(loader!!, mContext!!.getString(R.string.image_5_mb))
        }

    }

}
