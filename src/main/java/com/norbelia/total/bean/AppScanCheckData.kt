/*
 * State of an app-scan login session: its status and, once authorized, the token and user.
 */
package com.norbelia.total.bean

data class AppScanCheckData(
    val status: String = "",
    val token: String? = null,
    val user: AGV2UserInfo? = null
)
