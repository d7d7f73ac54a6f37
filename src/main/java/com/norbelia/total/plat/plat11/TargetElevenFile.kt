/*
 * Storage roots that need no storage permission from Android 11 (target 30) on: the app-specific
 * external cache and files folders, or the internal ones when no external storage is mounted.
 */
package com.norbelia.total.plat.plat11

import android.content.Context

object TargetElevenFile {
    fun getCachePath(context: Context): String = (context.externalCacheDir ?: context.cacheDir).absolutePath

    fun getFilesPath(context: Context): String = (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
}
