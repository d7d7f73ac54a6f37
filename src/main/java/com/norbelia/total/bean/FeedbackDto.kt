/*
 * One feedback the user sent, with its status and attached files.
 */
package com.norbelia.total.bean

import java.io.Serializable

data class FeedbackDto(
    val id: Int = 0,
    val category: String = "",
    val content: String = "",
    val status: Int = 0,
    val freeVip: Int = 0,
    val createTime: Long = 0,
    val feedBackFiles: List<FeedbackFiles> = emptyList()
) : Serializable
