/*
 * Returns the image the user currently holds as a data URL, or null when neither a bitmap nor a
 * URI is set.
 */
package com.norbelia.total.utils

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.activity.uriToBase64

suspend fun base64DataUrl(
    activity: FragmentActivity,
    currentBitmap: MutableState<Bitmap?>,
    currentImageUri: MutableState<Uri?>
): String? {
    // A bitmap takes precedence over the URI, even if encoding it fails
    val bitmap = currentBitmap.value
    val uri = currentImageUri.value
    return when {
        bitmap != null -> AGAiImageHelper.bitmapToBase64(bitmap)
        // Reached only when no bitmap is set; reading the URI is left to uriToBase64.
        uri != null -> uriToBase64(activity, uri)
        else -> null
    }
}
