/*
 * Answer of a sign-in: the session token.
 */
package com.norbelia.total.bean

data class V2LoginData(
    val token: String = ""
)
