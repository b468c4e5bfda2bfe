package app.education.researchpioneers

import android.app.Application

import com.facebook.drawee.backends.pipeline.Fresco

/**
 * Fresco must be initialised before any SimpleDraweeView is inflated.
 */
open class ResearchPioneersApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
    }
}
