/*
 * Request body of the streaming AI chat endpoint: the model and the conversation so far.
 */
package com.norbelia.total.bean

data class AGAiChatRequest(
    val model: String = "",
    val messages: List<AGAiChatMessage> = emptyList(),
    val session_id: Long = 0
)
