/*
 * Debounces taps: validClick is true for the first tap and false for any further tap within the
 * given interval of the last accepted one.
 */
package com.norbelia.total.utils.click

import android.os.SystemClock

object FastClickUtils {
    private var lastClickTime = 0L

    @Synchronized
    fun validClick(interval: Long = 500L): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < interval) return false
        lastClickTime = now
        return true
    }
}
