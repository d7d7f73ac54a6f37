/*
 * Stand-in for Android Upload Service 4.x's configuration (net.gotev.uploadservice.UploadServiceConfig);
 * only 3.3, which lacks it, is served here. The app only initialises it (with named arguments,
 * hence Kotlin): it keeps the application, the notification channel uploads would report on, and
 * the debug switch. No upload is started through it in this app.
 */
package net.gotev.uploadservice

import android.app.Application

object UploadServiceConfig {
    private var application: Application? = null
    private var defaultNotificationChannel: String? = null
    private var debug = false

    @JvmStatic
    fun initialize(context: Application, defaultNotificationChannel: String, debug: Boolean) {
        application = context
        this.defaultNotificationChannel = defaultNotificationChannel
        this.debug = debug
    }
}
