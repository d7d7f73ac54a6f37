/*
 * One AI chat session of the signed-in user.
 */
package com.norbelia.total.bean

data class AGAiChatSession(
    val id: Long = 0,
    val title: String = "",
    val model: String = ""
)
