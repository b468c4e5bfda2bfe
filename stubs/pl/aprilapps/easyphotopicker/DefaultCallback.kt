// Stand-in for EasyImage's result callback.
package pl.aprilapps.easyphotopicker

import java.io.File

abstract class DefaultCallback {
    abstract fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource, type: Int)

    /**
     * This stub prints the exception's stack trace, while EasyImage's own DefaultCallback leaves
     * this method empty.
     */
    open fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
        e.printStackTrace()
    }

    open fun onCanceled(source: EasyImage.ImageSource, type: Int) {}
}
