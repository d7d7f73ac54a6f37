/*
 * One message of an AI chat as the chat screen shows it; the safe getters never give null.
 */
package com.norbelia.total.bean

data class AGAiChatMessage(
    val role: String? = null,
    val content: String? = null
) {
    val safeRole: String get() = role ?: "user"
    val safeContent: String get() = content.orEmpty()
}
