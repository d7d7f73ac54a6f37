/*
 * Holds app-wide flags and context, and the start-up routine that installs MultiDex and then
 * clears old log files on an IO task.
 */
package com.norbelia.total

import android.app.Application

import androidx.multidex.MultiDex

import com.norbelia.total.utils.AGFileUtils
import com.norbelia.total.utils.CoroutineTask

object AGBase {

    var mDebug = false
    lateinit var mContext: Application

    private fun initLog(context: Application) {
        // Deletion runs off the caller's thread, and any Throwable is swallowed so a failed
        // cleanup never reaches init's caller.
        CoroutineTask.runIOTask {
            try {
                AGFileUtils.deleteOldLogFile(context)
            } catch (_: Throwable) {
            }
        }
    }

    fun init(context: Application) {
        MultiDex.install(context)
        initLog(context)
    }
}
