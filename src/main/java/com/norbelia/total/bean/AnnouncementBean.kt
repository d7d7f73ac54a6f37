/*
 * An announcement shown in the announcement dialog.
 */
package com.norbelia.total.bean

data class AnnouncementBean(
    val title: String = "",
    val content: String = "",
    val imageUrl: String = "",
    val linkUrl: String = ""
)
