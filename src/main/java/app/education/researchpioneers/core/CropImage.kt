package app.education.researchpioneers.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

import app.education.researchpioneers.R
import app.education.researchpioneers.utils.Common

import kotlinx.android.synthetic.main.activity_crop_image.*

/**
 * Crops the image at the "imageUri" extra (a file:// Uri) by "cropType": SQUARE keeps the centred
 * largest square, any other type the whole image. Done puts the result in Common.photo.
 */
class CropImage : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_image)
        val bitmap = decode(Uri.parse(intent.getStringExtra("imageUri")).path)
        if (bitmap == null) {
            showToast(getString(R.string.something_went_wrong))
            finish()
            return
        }
        val cropped = if (intent.getIntExtra("cropType", SQUARE) == SQUARE) square(bitmap) else bitmap
        ivImage.setImageBitmap(cropped)
        btDone.setOnClickListener {
            Common.photo = cropped
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    // Halves the size until the longer side is at most 1024 pixels.
    private fun decode(path: String?): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        options.inSampleSize = 1
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) options.inSampleSize *= 2
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }

    private fun square(bitmap: Bitmap): Bitmap {
        val side = Math.min(bitmap.width, bitmap.height)
        return Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
    }
}
