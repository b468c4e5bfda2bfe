package app.education.researchpioneers

import com.facebook.soloader.SoLoader

/** Robolectric uses this in place of the app's Application: Fresco's native loader runs in test mode. */
class TestResearchPioneersApplication : ResearchPioneersApplication() {
    override fun onCreate() {
        SoLoader.setInTestMode()
        super.onCreate()
    }
}
