/*
 * Saves a bitmap as a PNG into the shared Pictures collection through MediaStore (the app's
 * external pictures folder before Android 10); a failure is told with a toast.
 */
package com.norbelia.total.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.hjq.toast.Toaster
import com.norbelia.total.R
import java.io.File

object BitmapUtil {
    fun saveImageToGallery(context: Context, bitmap: Bitmap): Boolean {
        val name = "IMG_${AGTimeUtils.getCurrentTimeByFile()}.png"
        val saved = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, name)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return@runCatching false
                context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
            } else {
                val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
                File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }.getOrDefault(false)
        if (!saved) Toaster.i(R.string.save_failed)
        return saved
    }
}
