/*
 * Result of binding a third-party account and signing in with it: the session token.
 */
package com.norbelia.total.bean

data class BindAndLoginBean(
    val token: String = ""
)
