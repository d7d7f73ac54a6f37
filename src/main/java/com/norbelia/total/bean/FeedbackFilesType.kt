/*
 * A file uploaded for a new feedback: whether it is a video and its storage key.
 */
package com.norbelia.total.bean

data class FeedbackFilesType(
    private val isVideo: Boolean,
    val qiniuKey: String
) {
    fun isVideo(): Boolean = isVideo
}
