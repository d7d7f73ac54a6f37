/*
 * Writes exports to a private exports folder in app storage, mirrors them to shared or external
 * storage, and opens a share sheet for saved results. The save functions encode the content to
 * bytes and write the private copy first. They then copy the same bytes to MediaStore on Android
 * 10 and later, or to app-specific external storage before that. Each returns a SavedExportRecord
 * whose local path always points at the private copy, and shareExport reads that record, so
 * sharing works only while the private file exists. Failures are reported as null or false instead
 * of being thrown.
 */
package com.norbelia.earthquake.predict.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.norbelia.earthquake.predict.model.SavedExportRecord
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ExportFileManager {
    private fun ensureExportDir(context: Context): File {
        // The result of mkdirs is not checked; if the folder can't be created, the later write
        // throws and the caller gets null.
        return File(context.filesDir, "exports").apply { if (!exists()) mkdirs() }
    }

    /**
     * Builds a stamp with second resolution and Locale.US, so the digits stay ASCII. Two exports
     * with the same prefix in the same second get the same file name, and the later one overwrites
     * the earlier.
     */
    private fun buildTimestamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

    fun copyToClipboard(context: Context, label: String, text: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        cm.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    fun saveBitmapAsPng(context: Context, prefix: String, title: String, bitmap: Bitmap): SavedExportRecord? {
        // runCatching is inline, so each early return null exits the function itself. Any thrown
        // exception becomes null through getOrNull.
        return runCatching {
            // If compress returns false, the function returns null before any file is written.
            val bytes = ByteArrayOutputStream().use { output ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) return null
                output.toByteArray()
            }
            if (bytes.isEmpty()) return null
            val fileName = "${prefix}_${buildTimestamp()}.png"
            val localFile = File(ensureExportDir(context), fileName)
            localFile.writeBytes(bytes)
            if (!localFile.exists() || localFile.length() <= 0L) return null
            // shareTarget is a readable location label that is replaced below only when the
            // mirrored copy succeeds; sharing uses localFile's path instead.
            var shareTarget = "files/exports/$fileName"

            val resolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/EarthquakePredict")
                    // Setting IS_PENDING to 1 keeps the MediaStore entry hidden from other apps
                    // until it is cleared after writing.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Before Android 10, mirror the file into app-specific external storage
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let {
                    val dir = File(it, "EarthquakePredict").apply { if (!exists()) mkdirs() }
                    val fallbackFile = File(dir, fileName)
                    fallbackFile.writeBytes(bytes)
                    if (fallbackFile.length() > 0L) shareTarget = fallbackFile.absolutePath
                }
            } else {
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                if (uri != null) {
                    val exported = resolver.openOutputStream(uri)?.use { output ->
                        output.write(bytes)
                        output.flush()
                        true
                    } == true
                    // The pending flag is cleared whether or not the write succeeded, so the entry
                    // becomes visible even if no bytes were written.
                    values.clear()
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    resolver.update(uri, values, null, null)
                    if (exported) shareTarget = "Pictures/EarthquakePredict/$fileName"
                }
            }
            // The id uses milliseconds, so it can still differ between records whose file names
            // collide.
            SavedExportRecord(
                "${prefix}_${System.currentTimeMillis()}",
                title,
                fileName,
                "image/png",
                shareTarget,
                localFile.absolutePath,
                localFile.length(),
                SeismicPhysics.formatTimestamp()
            )
        }.getOrNull()
    }

    fun saveTextFile(
        context: Context,
        prefix: String,
        extension: String,
        mimeType: String,
        title: String,
        content: String,
    ): SavedExportRecord? {
        return runCatching {
            val bytes = content.toByteArray(Charsets.UTF_8)
            // Empty content returns null, so an empty string never produces a file.
            if (bytes.isEmpty()) return null
            val fileName = "${prefix}_${buildTimestamp()}.$extension"
            val localFile = File(ensureExportDir(context), fileName)
            localFile.writeBytes(bytes)
            if (!localFile.exists() || localFile.length() <= 0L) return null
            var shareTarget = "files/exports/$fileName"
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Before Android 10, mirror the file into app-specific external storage
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let {
                    val dir = File(it, "EarthquakePredict").apply { if (!exists()) mkdirs() }
                    val fallbackFile = File(dir, fileName)
                    fallbackFile.writeBytes(bytes)
                    if (fallbackFile.length() > 0L) shareTarget = fallbackFile.absolutePath
                }
            } else {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/EarthquakePredict")
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                val resolver = context.contentResolver
                // Text goes into the Downloads collection with the caller's mimeType, while images
                // always use image/png and Pictures.
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                if (uri != null) {
                    val exported = resolver.openOutputStream(uri)?.use { output ->
                        output.write(bytes)
                        output.flush()
                        true
                    } == true
                    values.clear()
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    resolver.update(uri, values, null, null)
                    if (exported) shareTarget = "Downloads/EarthquakePredict/$fileName"
                }
            }
            SavedExportRecord(
                "${prefix}_${System.currentTimeMillis()}",
                title,
                fileName,
                mimeType,
                shareTarget,
                localFile.absolutePath,
                localFile.length(),
                SeismicPhysics.formatTimestamp()
            )
        }.getOrNull()
    }

    fun shareExport(context: Context, record: SavedExportRecord, chooserTitle: String): Boolean {
        return runCatching {
            val localFile = File(record.localSharePath)
            // Reads the private copy recorded at save time; if it was deleted or is empty, the
            // function returns false and no chooser opens.
            if (!localFile.exists() || localFile.length() <= 0L) return false
            val authority = "${context.packageName}.fileprovider"
            // getUriForFile throws when no FileProvider with this authority covers the file, and
            // getOrDefault turns that into false.
            val uri = FileProvider.getUriForFile(context, authority, localFile)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = record.mimeType
                putExtra(Intent.EXTRA_SUBJECT, record.title)
                putExtra(Intent.EXTRA_STREAM, uri)
                // The read grant lets the receiving app open the content URI without storage
                // permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // NEW_TASK lets startActivity work from a non-Activity context. A true result means
            // the chooser was launched, not that anything was shared.
            val chooser = Intent.createChooser(intent, chooserTitle).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            context.startActivity(chooser)
            true
        }.getOrDefault(false)
    }
}
