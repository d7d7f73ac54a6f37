/*
 * Body of a new message in a feedback conversation.
 */
package com.norbelia.total.bean

data class ConversationCreateRequest(
    val feedback_id: Int,
    val content: String
)
