/*
 * Timber tree for release builds: only warnings and errors reach the Android log.
 */
package com.norbelia.total.hander

import android.util.Log
import timber.log.Timber

class ReleaseTree : Timber.Tree() {
    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= Log.WARN

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (t != null) Log.println(priority, tag ?: "AnGuo", message + "\n" + Log.getStackTraceString(t))
        else Log.println(priority, tag ?: "AnGuo", message)
    }
}
