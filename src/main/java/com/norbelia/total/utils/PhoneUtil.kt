/*
 * Device facts sent with feedback: the maker and model, and the Android version.
 */
package com.norbelia.total.utils

import android.content.Context
import android.os.Build

object PhoneUtil {
    @Suppress("UNUSED_PARAMETER")
    fun getMobileModel(context: Context): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""
}
