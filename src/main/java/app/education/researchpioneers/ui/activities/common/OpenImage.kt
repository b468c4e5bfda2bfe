/*
 * onCreate puts the URL from the "IMAGE" extra into ivImage. The back icon calls onBackPressed and
 * then finish, so the screen closes whether or not the default back handling has already finished
 * it.
 */
package app.education.researchpioneers.ui.activities.common

import android.os.Bundle

import app.education.researchpioneers.R
import app.education.researchpioneers.core.BaseActivity

import kotlinx.android.synthetic.main.activity_open_image.*

/**
 * Shows the image at the "IMAGE" extra's URL full screen.
 */
class OpenImage : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_image)
        ivImage.setImageURI(intent.getStringExtra("IMAGE"))
        ivBack.setOnClickListener {
            onBackPressed()
            finish()
        }
    }
}
