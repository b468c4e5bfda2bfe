/*
 * Lets the user pick either one PDF through a file-picker activity or one image from the gallery
 * through EasyImage, and hands the chosen File to a registered ImageSelectorListener.
 * checkPermissions is the entry point. If the permission check passes it shows the choice dialog;
 * otherwise it requests permissions, and onRequestPermissionsResult reopens the dialog once they
 * are granted. Both pickers report back through onActivityResult, where request code 1024 is read
 * as a PDF result and every other code is passed to EasyImage. The listener has to be set before a
 * result arrives, or the picked file is dropped.
 */
package app.education.researchpioneers.core

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import androidx.core.app.ActivityCompat
import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.ImageSelectorListener
import app.education.researchpioneers.utils.Dialogs
import app.education.researchpioneers.utils.PermissionsHelper
import com.vincent.filepicker.activity.NormalFilePickActivity
import com.vincent.filepicker.filter.entity.NormalFile
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import java.io.File

/** A Dialog to select Pdf file/images and returning it by saving the same in
 * a listener variable and giving it back via file picker and easy image. */
open class ImageOrFileChooserHelperDialog : BaseDialog() {
    /**
     * Null until setFileChooserListener is called, and any result that arrives while it is null is
     * discarded without notice.
     */
    private var fileSelectorListener: ImageSelectorListener? = null

    /** A listener to return the file back. */
    fun setFileChooserListener(fileSelectorListener: ImageSelectorListener) {
        this.fileSelectorListener = fileSelectorListener
    }

    /** Check read and camera permissions. */
    fun checkPermissions() {
        // mContext is force-unwrapped here and throughout, so a null context throws before any
        // dialog appears.
        if (PermissionsHelper.checkPermissionCG(mContext!!)) {
            dialogSelectFile()
        } else {
            PermissionsHelper.requestPermissionCG(mContext!!)
        }
    }

    /** Start pdf chooser activity. */
    private fun openFilePicker() {
        val intent = Intent(mContext, NormalFilePickActivity::class.java)
        // Limits the picker to a single file, and onActivityResult only reads the first entry
        // anyway. Suffix then restricts the list to the pdf extension.
        intent.putExtra("MaxNumber", 1)
        intent.putExtra(
            "Suffix", arrayOf(
                "pdf"
            )
        )
        // onActivityResult checks this same 1024 to tell a PDF result from an EasyImage one, so
        // the two values must change together.
        startActivityForResult(intent, 1024)
    }

    /** Select file or image. */
    private fun dialogSelectFile() {
        //show dialog
        val dialog = Dialog(mContext!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (dialog.window != null)
            // Replaces the window's default background, so only the layout's own drawing is
            // visible.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_select_image)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        val takePhotoView = dialog.findViewById<TextView>(R.id.tv_take_photo)
        val selectFromGalleryView = dialog.findViewById<TextView>(R.id.tv_select_from_gallery)
        val backView = dialog.findViewById<TextView>(R.id.tv_back)

        // The layout's take-photo and gallery views are relabelled here: the first opens the PDF
        // picker and the second opens the gallery.
        takePhotoView.text = getString(R.string.upload_pdf)
        selectFromGalleryView.text = getString(R.string.upload_image)

        takePhotoView.setOnClickListener {
            dialog.dismiss()
            openFilePicker()
        }

        selectFromGalleryView.setOnClickListener {
            dialog.dismiss()
            // The 0 comes back as the type argument of onImagesPicked, which ignores it.
            EasyImage.openGallery(mContext!!, 0)
        }

        backView.setOnClickListener { dialog.dismiss() }
    }

    /** Permissions result. */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results for any other request code are ignored.
        if (requestCode == RC_GALLERY_CAMERA) {
            //If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                // Only the first grant result is checked, so the dialog opens whenever that one
                // permission is granted, whatever the others returned.
                dialogSelectFile()
            } else {
                // A rationale toast only when every permission may still be asked for again
                if (ActivityCompat.shouldShowRequestPermissionRationale(mContext!!,
                        Manifest.permission.CAMERA)
                    && ActivityCompat.shouldShowRequestPermissionRationale(mContext!!,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(mContext!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    showToast(getString(R.string.gallery_permission))
                } else {
                    // Reached when any of the three rationale checks returns false, for example
                    // after the user chose not to be asked again.
                    Dialogs.alertDialogDeny(
                        getString(R.string.gallery_permission), mContext!!
                    )
                }
            }
        }
    }

    /** For pdf files and images. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or data-less result with code 1024 does not stop here; it falls through to
        // the EasyImage branch.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK && data != null) {
            val list = data.getParcelableArrayListExtra<NormalFile>("ResultPickFILE")
            // Throws if the result extra is missing, while an empty list only shows a toast.
            if (list!!.isNotEmpty()) {
                val normalFile = list[0]
                val pickedFile = File(normalFile.path)
                // A path that no longer exists on disk is dropped without any message.
                if (pickedFile.exists()) {
                    if (fileSelectorListener != null) {
                        fileSelectorListener!!.onFileReturned(pickedFile)
                    }
                }
            } else {
                showToast(getString(R.string.no_file_selected))
            }
        } else {
            EasyImage.handleActivityResult(requestCode, resultCode, data, mContext,
                object : DefaultCallback() {
                    override fun onImagesPicked(
                        imageFiles: List<File>,
                        source: EasyImage.ImageSource,
                        type: Int
                    ) {
                        if (imageFiles.isNotEmpty()) {
                            // Integer division truncates the size in MiB. For example, 3,900,000
                            // bytes / 1,048,576 gives 3 and is accepted, while 4,194,304 bytes
                            // gives 4 and is rejected, so anything under 4 MiB passes.
                            if (imageFiles[0].length() / (1024 * 1024) <= 3) {
                                val pickedFile = File(imageFiles[0].path)
                                if (pickedFile.exists()) {
                                    if (fileSelectorListener != null) {
                                        fileSelectorListener!!.onFileReturned(pickedFile)
                                    }
                                }
                            } else {
                                // loader is force-unwrapped and is needed as the snackbar's anchor
                                // view.
                                showSnackBar(loader!!,
                                    mContext!!.getString(R.string.image_5_mb)
                                )
                            }
                        }
                    }
                })
        }
    }
}
