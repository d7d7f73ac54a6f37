/*
 * State of a WeChat-scan sign-in session: status, binding, token and the WeChat account.
 */
package com.norbelia.total.bean

data class WeChatScanCheckData(
    val status: String = "",
    val is_bound: Boolean = false,
    val token: String = "",
    val user_id: String = "",
    val avatar: String = "",
    val nickname: String = "",
    val openid: String = "",
    val unionid: String = "",
    val third_party: ThirdParty? = null
)
