/*
 * One message of a feedback conversation; isAdmin is 1 for a reply from the support side.
 */
package com.norbelia.total.bean

data class ConversationDto(
    val message: String = "",
    val avatar: String = "",
    private val isAdmin: Int = 0
) {
    fun isAdmin(): Int = isAdmin
}
