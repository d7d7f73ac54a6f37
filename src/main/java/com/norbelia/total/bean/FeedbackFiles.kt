/*
 * One file attached to a sent feedback; isVideo is 1 for a video.
 */
package com.norbelia.total.bean

import java.io.Serializable

data class FeedbackFiles(
    val qiniuKey: String = "",
    val isVideo: Int = 0
) : Serializable
