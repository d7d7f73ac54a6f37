/*
 * Immutable metadata for one saved export file: name, MIME type, locations, byte size and creation
 * text.
 */
package com.norbelia.earthquake.predict.model

data class SavedExportRecord(
    val id: String,
    val title: String,
    val fileName: String,
    val mimeType: String,
    val displayLocation: String,
    val localSharePath: String,
    val byteSize: Long,
    val createdAtText: String
)
