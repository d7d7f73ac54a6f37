/*
 * Gives WebView a data folder of its own in every process but the main one (API 28+), so that a
 * second process using WebView does not share the main process's folder.
 */
package com.norbelia.total.utils

import android.app.Application
import android.os.Build
import android.webkit.WebView

object WebInitUtils {
    fun webviewSetPath(context: Application) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val process = Application.getProcessName()
        if (process != null && process != context.packageName) {
            WebView.setDataDirectorySuffix(process)
        }
    }
}
