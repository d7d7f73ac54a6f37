/*
 * Formats durations as clock text and byte counts with binary units, both using the default
 * locale.
 */
package com.norbelia.total.utils

import java.util.Locale

object AGFormatUtils {
    fun formatDuration(durationMillis: Long): String {
        // Hours are not capped at 24. For example, 3,725,000 ms gives 1 h, 2 min and 5 s and
        // prints "01:02:05", while 65,000 ms prints "01:05".
        val hours = durationMillis / (1000 * 60 * 60)
        val minutes = (durationMillis % (1000 * 60 * 60)) / (1000 * 60)
        val seconds = (durationMillis % (1000 * 60)) / 1000
        return if (hours > 0) {
            String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    fun formatSize(sizeB: Long): String {
        val b = sizeB.toFloat()
        val kb = b / 1024
        val mb = kb / 1024
        val gb = mb / 1024
        // The largest unit that reaches 1 wins, and GB is the top unit, so 2 TiB prints "2048.00
        // GB".
        return when {
            gb >= 1 -> String.format(Locale.getDefault(), "%.2f GB", gb)
            mb >= 1 -> String.format(Locale.getDefault(), "%.2f MB", mb)
            kb >= 1 -> String.format(Locale.getDefault(), "%.2f KB", kb)
            else -> "$sizeB B"
        }
    }
}
