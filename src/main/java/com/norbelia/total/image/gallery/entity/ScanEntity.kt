/*
 * One picked media item (image or video): its content URI with the metadata read from the media
 * store, its place in the pick (index, counted from 1) and whether it is a video.
 */
package com.norbelia.total.image.gallery.entity

import android.net.Uri

data class ScanEntity(
    val uri: Uri,
    val id: Long,
    val length: Long,
    val lastModified: Long,
    val fileName: String,
    val fileType: String,
    val filePath: String,
    val index: Int,
    val isSelected: Boolean,
    val isVideo: Boolean
)
