/*
 * Reads the image behind a content URI and encodes it as AGAiImageHelper.bitmapToBase64 does, off
 * the main thread; null when the URI can't be opened or decoded.
 */
package com.norbelia.total.activity

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.utils.AGAiImageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun uriToBase64(activity: FragmentActivity, uri: Uri): String? = withContext(Dispatchers.IO) {
    runCatching {
        activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }.getOrNull()?.let { AGAiImageHelper.bitmapToBase64(it) }
}
