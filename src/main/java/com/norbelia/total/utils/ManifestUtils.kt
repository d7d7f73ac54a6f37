/*
 * Reads one application meta-data value from the manifest as a string; null when the key is absent
 * or the package info cannot be read.
 */
package com.norbelia.total.utils

import android.content.Context
import android.content.pm.PackageManager

object ManifestUtils {
    fun getMetadata(context: Context, key: String): String? = runCatching {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        info.metaData?.get(key)?.toString()
    }.getOrNull()
}
