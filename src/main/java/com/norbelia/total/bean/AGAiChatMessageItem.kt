/*
 * One stored message of an AI chat session, as the session-history endpoint returns it.
 */
package com.norbelia.total.bean

data class AGAiChatMessageItem(
    val id: Long = 0,
    val role: String = "",
    val content: String = ""
)
