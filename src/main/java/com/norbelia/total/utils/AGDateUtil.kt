/*
 * Dates as the feedback list shows them: local time, yyyy-MM-dd HH:mm.
 */
package com.norbelia.total.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AGDateUtil {
    fun toFormattedDate(timeMillis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(timeMillis))
}
