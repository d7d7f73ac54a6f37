package com.norbelia.total.interfacee.net

import java.io.Serializable

/**
 * 微信公众号绑定状态 API 响应
 */
data class AGWeChatMPBindStatusData(
    val is_bound: Boolean = false,
    val openid: String = "",
    val can_free_unlock: Boolean = false,
    val reward_status: Int = -1
) : Serializable
