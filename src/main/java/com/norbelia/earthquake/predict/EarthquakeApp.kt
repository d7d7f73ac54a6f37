/*
 * The earthquake app's Application: the root of Hilt's components, and where the AnGuo framework
 * starts once per process (debug flag from the build). Before the privacy agreement AnGuo only
 * prepares local storage and the UI libraries; the third-party SDKs wait until the user agrees.
 * The app offers the framework's AI chat and text-to-speech, so it switches both entries on.
 */
package com.norbelia.earthquake.predict

import android.app.Application
import com.norbelia.total.AnGuo
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class EarthquakeApp : Hilt_EarthquakeApp() {
    override fun onCreate() {
        super.onCreate()
        AnGuo.init(this, BuildConfig.DEBUG)
        AnGuo.showAi(true).showTts(true)
    }
}
