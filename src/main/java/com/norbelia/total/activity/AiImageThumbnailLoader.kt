/*
 * Decodes an image URL into a bitmap held in Compose state, handling inline base64 data URLs and
 * content or file URIs.
 */
package com.norbelia.total.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import androidx.compose.runtime.MutableState

internal fun loadAiImageThumbnail(
    imageUrl: String,
    context: Context,
    bitmap: MutableState<Bitmap?>,
) {
    // Any exception is swallowed, and other schemes such as http match no branch, so the previous
    // bitmap is kept.
    try {
        when {
            imageUrl.startsWith("data:image") -> {
                // Keeps only the payload after the first comma, dropping the data URL header.
                val base64 = imageUrl.substringAfter(",")
                val bytes = Base64.decode(base64, Base64.DEFAULT)
                bitmap.value = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }

            imageUrl.startsWith("content://") || imageUrl.startsWith("file://") -> {
                val uri = Uri.parse(imageUrl)
                // A null stream leaves the bitmap unchanged.
                context.contentResolver.openInputStream(uri)?.use {
                    bitmap.value = BitmapFactory.decodeStream(it)
                }
            }
        }
    } catch (e: Exception) {
        // ignore
    }
}
