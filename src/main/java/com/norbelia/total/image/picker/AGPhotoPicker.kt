/*
 * Builds picker requests, checks whether the system photo picker is available, and turns picked
 * URIs into ScanEntity records. uriToScanEntity reads metadata from the ContentResolver for
 * content URIs or from the file system for file URIs, and keeps defaults for anything it cannot
 * read. urisToScanEntities runs it over a list and renumbers each result by its position.
 */
package com.norbelia.total.image.picker

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.norbelia.total.image.gallery.entity.ScanEntity
import java.io.File
import kotlin.jvm.JvmStatic

// ==================== 便捷工具 ====================

/**
 * AGPhotoPicker 便捷工具类
 *
 * 提供直接构造 PickVisualMediaRequest 与检查系统支持状态的方法。
 */
object AGPhotoPicker {

    /**
     * 创建指定媒体类型的选择请求，默认仅图片
     */
    @JvmStatic
    fun createRequest(
        mediaType: AGMediaType = AGMediaType.ImageOnly
    ): PickVisualMediaRequest =
        PickVisualMediaRequest(mediaType.toVisualMediaType())

    /**
     * 检查当前设备是否支持系统 Photo Picker
     *
     * @param context 上下文
     */
    @JvmStatic
    fun isPhotoPickerAvailable(context: Context): Boolean =
        ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(context)

    /**
     * 将 URI 转换为 [ScanEntity]，从 ContentResolver 和文件系统中提取 lastModified、size、mimeType 等元数据
     *
     * 该方法用于 Photo Picker 选中图片后，将 URI 转换为 ScanEntity。
     *
     * @param context 上下文
     * @param uri 所选图片的 URI
     * @return ScanEntity 实例，缺失字段使用默认值
     */
    @JvmStatic
    fun uriToScanEntity(context: Context, uri: Uri): ScanEntity {
        // These defaults stay when no metadata is found. Time is in seconds since the epoch, like
        // DATE_MODIFIED and the file branch; size is zero and MIME type and name are empty.
        var lastModified: Long = System.currentTimeMillis() / 1000
        var size: Long = 0
        var mimeType = ""
        var name = ""
        val contentUri: Uri = uri
        // Without a readable _ID column, id is the URI's hash code widened to Long, so two URIs
        // may share an id.
        var id: Long = uri.hashCode().toLong()

        // The scheme match ignores case; any other scheme keeps the default metadata and only gets
        // the name fallback below.
        if ("content".equals(uri.scheme, ignoreCase = true)) {
            mimeType = context.contentResolver.getType(uri) ?: ""

            val columns = arrayOf(
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATE_MODIFIED
            )
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(uri, columns, null, null, null)
                // Only the first row is read; a null or empty cursor leaves every default in
                // place.
                if (cursor != null && cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                    // getColumnIndex returns -1 when the provider omits a column, so each column
                    // is guarded on its own.
                    if (nameIndex != -1) {
                        cursor.getString(nameIndex)?.let { name = it }
                    }

                    val sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                    if (sizeIndex != -1) {
                        size = cursor.getLong(sizeIndex)
                    }

                    // This inner catch keeps the name and size already read when reading _ID or
                    // DATE_MODIFIED fails, instead of falling through to the outer catch.
                    try {
                        val idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
                        if (idIndex != -1) {
                            id = cursor.getLong(idIndex)
                        }

                        val dateModifiedIndex =
                            cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)
                        if (dateModifiedIndex != -1) {
                            lastModified = cursor.getLong(dateModifiedIndex)
                        }
                    } catch (e: Exception) {
                        // keep the values read so far
                    }
                }
            } catch (_: Exception) {
                // fall through to defaults
            } finally {
                cursor?.close()
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            val filePath = uri.path
            if (filePath != null) {
                val file = File(filePath)
                name = file.name
                size = file.length()
                // File.lastModified is in milliseconds, so dividing by 1000 gives seconds as
                // DATE_MODIFIED does; a missing file gives 0 for both length and lastModified.
                lastModified = file.lastModified() / 1000
            }
        }

        if (name.isEmpty()) {
            // For example, a URI ending in /images/42 gets the name "42", and a URI without a path
            // gets media_ followed by the current milliseconds.
            name = uri.lastPathSegment ?: ("media_${System.currentTimeMillis()}")
        }

        // The MIME type is checked first and then the extension, so a file URI (whose mimeType
        // stays empty) named clip.MOV still counts as video.
        val isVideo = mimeType.startsWith("video/", true) ||
                name.endsWith(".mp4", true) ||
                name.endsWith(".mov", true) ||
                name.endsWith(".mkv", true)

        // index is always 1 and isSelected always true here, and urisToScanEntities replaces index
        // with the position in the list; filePath holds the literal PhotoPicker rather than a
        // path.
        return ScanEntity(
            uri = contentUri,
            id = id,
            length = size,
            lastModified = lastModified,
            fileName = name,
            fileType = mimeType,
            filePath = "PhotoPicker",
            index = 1,
            isSelected = true,
            isVideo = isVideo
        )
    }

    /**
     * 将 URI 列表转换为 [ScanEntity] 列表
     * @param context 上下文
     * @param uris 图片 URI 列表
     */
    @JvmStatic
    fun urisToScanEntities(context: Context, uris: List<Uri>): ArrayList<ScanEntity> =
        uris.mapIndexedTo(ArrayList(uris.size)) { index, uri ->
            uriToScanEntity(context, uri).copy(index = index + 1)
        }
}
