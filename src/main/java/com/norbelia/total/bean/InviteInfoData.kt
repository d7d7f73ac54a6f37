/*
 * The user's invite code and invite count.
 */
package com.norbelia.total.bean

data class InviteInfoData(
    val invite_code: String = "",
    val invite_count: Int = 0
)
