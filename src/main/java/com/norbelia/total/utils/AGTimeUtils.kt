/*
 * Time stamps for file names: the current local time as yyyyMMdd_HHmmss_SSS.
 */
package com.norbelia.total.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AGTimeUtils {
    fun getCurrentTimeByFile(): String =
        SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
}
