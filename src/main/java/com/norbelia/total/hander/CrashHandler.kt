/*
 * Process-wide handler for uncaught exceptions: writes a crash record (thread, message, stack,
 * device, app version) through JustOneNet.logV2, which keeps it on disk and uploads it when it
 * may, then hands the exception on to the handler that was installed before.
 */
package com.norbelia.total.hander

import android.app.Application
import android.os.Build
import com.norbelia.total.net.JustOneNet
import com.norbelia.total.utils.AppUtils
import java.io.PrintWriter
import java.io.StringWriter

class CrashHandler(private val context: Application) : Thread.UncaughtExceptionHandler {
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        runCatching {
            val stack = StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }.toString()
            JustOneNet.logV2(
                hashMapOf(
                    "type" to "crash",
                    "thread" to thread.name,
                    "message" to (throwable.message ?: throwable.javaClass.name),
                    "stack" to stack,
                    "model" to "${Build.MANUFACTURER} ${Build.MODEL}",
                    "os_version" to Build.VERSION.RELEASE,
                    "package" to context.packageName,
                    "version" to AppUtils.getVersionName(context),
                    "time" to System.currentTimeMillis()
                )
            )
        }
        previous?.uncaughtException(thread, throwable)
    }
}
