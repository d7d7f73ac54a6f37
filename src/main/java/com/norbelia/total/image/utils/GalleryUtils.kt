/*
 * Turns media URIs, such as gallery picks, into readable Files. getFileFromScanEntity tries these
 * in order: a file URI inside app storage, then the _data column path before Android 10, then a
 * copy into cacheDir/feedback_uploads named via getExtensionFromUri, then the _data path again.
 * Each failure yields null rather than an exception.
 */
package com.norbelia.total.image.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap

import com.norbelia.total.image.gallery.entity.ScanEntity

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

object GalleryUtils {

    /**
     * Queries the URI and reads the _data column of the first row. Returns null when the query
     * gives no cursor, no rows or no such column.
     */
    private fun getContentFilePathFromUri(context: Context, contentUri: Uri): String? {
        val cursor = context.contentResolver.query(contentUri, null, null, null, null)
        var path: String? = null
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val idx = cursor.getColumnIndex("_data")
                if (idx >= 0) path = cursor.getString(idx)
            }
            cursor.close()
        }
        return path
    }

    /**
     * 将 content URI 的内容复制到 app 私有缓存目录，返回可用的 File。
     *
     * @param context 上下文
     * @param uri 内容 URI（如相册选择结果）
     * @param isVideo 是否视频，用于选择扩展名
     * @return 私有缓存目录下的 File，失败返回 null
     */
    fun copyUriToPrivateCache(context: Context, uri: Uri, isVideo: Boolean = false): File? {
        return try {
            val ext = getExtensionFromUri(context, uri, isVideo)
            val dir = File(context.cacheDir, "feedback_uploads")
            if (!dir.exists()) dir.mkdirs()
            // Millisecond time plus a random UUID keeps names unique, so repeated copies of one
            // URI never overwrite each other.
            val name = "upload_${System.currentTimeMillis()}_${UUID.randomUUID()}.$ext"
            val file = File(dir, name)
            // If the resolver returns no stream, nothing is written, the file never exists and the
            // check below yields null.
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }
            if (file.exists() && file.length() > 0) file else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 根据 uri 从 ContentResolver 获取 MIME 类型并映射到扩展名，默认 jpg/mp4
     */
    fun getExtensionFromUri(context: Context, uri: Uri, isVideo: Boolean = false): String {
        return try {
            val mime = context.contentResolver.getType(uri)
            if (mime != null && mime.isNotEmpty()) {
                MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
            } else {
                null
            }
        } catch (_: Exception) {
            null
        } ?: if (isVideo) "mp4" else "jpg"
    }

    /**
     * 从 ScanEntity 获取 File。
     * 优先尝试从原始 URI/路径获取文件，如果失败则复制到缓存目录再返回。
     * @param context Android Context
     * @param scanEntity 图片/视频条目
     * @return 可用的 File，失败返回 null
     */
    fun getFileFromScanEntity(context: Context, scanEntity: ScanEntity): File? {
        val uri = scanEntity.uri
        if (uri.scheme == "file") {
            uri.path?.let { path ->
                val file = File(path)
                if (file.exists() && file.canRead()) {
                    // Only readable files inside the app's own cache or files directory are
                    // returned as is; other file URIs continue to the steps below.
                    if (file.absolutePath.startsWith(context.cacheDir.absolutePath) ||
                        file.absolutePath.startsWith(context.filesDir.absolutePath)
                    ) {
                        return file
                    }
                }
            }
        }
        // Below Android 10 the _data column may hold a usable path, which avoids a copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                getContentFilePathFromUri(context, uri)?.takeIf { it.isNotEmpty() }
                    ?.let { path ->
                        val file = File(path)
                        if (file.exists() && file.canRead()) return file
                    }
            } catch (_: Throwable) {
                // 忽略
            }
        }
        val copyFile = copyUriToPrivateCache(context, uri, scanEntity.isVideo)
        if (copyFile != null && copyFile.exists() && copyFile.length() > 0) return copyFile
        // On Android 10 and later this is the only attempt at the _data path.
        try {
            getContentFilePathFromUri(context, uri)?.takeIf { it.isNotEmpty() }?.let { path ->
                val file = File(path)
                if (file.exists() && file.canRead()) return file
            }
        } catch (_: Throwable) {
            // 忽略
        }
        return null
    }
}
