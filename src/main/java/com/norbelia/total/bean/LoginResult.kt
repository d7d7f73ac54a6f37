/*
 * Carries a login token and carrier; extraData defaults to empty.
 */
package com.norbelia.total.bean

data class LoginResult(
    val token: String,
    val carrier: String,
    val extraData: String = ""
)
