/*
 * Answer of a sign-in or a third-party bind: the session token and the third-party account.
 */
package com.norbelia.total.bean

data class V2LoginData(
    val token: String = "",
    val login: ThirdParty = ThirdParty()
)
