/*
 * Storage keys for uploads: <folder>/<yyyyMMdd>/<name>.<ext>, where the name is a random UUID
 * when unique is set and a time stamp otherwise.
 */
package com.norbelia.total.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

object NasUtils {
    fun getFileName(folder: String, ext: String, unique: Boolean): String {
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val name = if (unique) UUID.randomUUID().toString().replace("-", "") else AGTimeUtils.getCurrentTimeByFile()
        return "${folder.trimEnd('/')}/$day/$name.${ext.trimStart('.')}"
    }
}
