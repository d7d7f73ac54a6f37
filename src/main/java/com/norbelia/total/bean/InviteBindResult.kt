/*
 * Answer of binding an invite code.
 */
package com.norbelia.total.bean

data class InviteBindResult(
    val reward: Long = 0
)
