/*
 * Status bar looks: white gives a white bar with dark icons.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

object StatusBarUtil {
    @Suppress("DEPRECATION")
    fun white(activity: Activity) {
        activity.window.statusBarColor = Color.WHITE
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars = true
    }
}
