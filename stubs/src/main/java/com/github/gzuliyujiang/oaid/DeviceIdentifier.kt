/*
 * Stand-in for Android_CN_OAID's DeviceIdentifier (com.github.gzuliyujiang.oaid), which no registry
 * here serves. The app calls it under minified names, kept here: f = register, b = Android ID,
 * d = OAID, e = Widevine ID, c = GUID. Each returns what Android gives: the secure Android ID; no
 * OAID (that comes from a phone maker's identifier service, which plain Android does not have);
 * the Widevine DRM device id in hex where the device has Widevine, else null; and a random GUID
 * made once and kept in shared preferences.
 */
package com.github.gzuliyujiang.oaid

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.media.MediaDrm
import android.provider.Settings
import java.util.UUID

object DeviceIdentifier {
    private val WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
    private var application: Application? = null

    /** register: keeps the application. */
    @JvmStatic
    fun f(application: Application) {
        this.application = application
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun b(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    @JvmStatic
    fun d(context: Context): String? = null

    @JvmStatic
    fun e(): String? = try {
        val drm = MediaDrm(WIDEVINE)
        try {
            drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID).joinToString("") { "%02x".format(it) }
        } finally {
            drm.close()
        }
    } catch (e: Throwable) {
        null
    }

    @JvmStatic
    fun c(context: Context): String {
        val prefs = context.getSharedPreferences("device_identifier", Context.MODE_PRIVATE)
        prefs.getString("guid", null)?.let { return it }
        val guid = UUID.randomUUID().toString()
        prefs.edit().putString("guid", guid).apply()
        return guid
    }
}
