/*
 * A third-party (WeChat/QQ) account: its avatar, nickname and ids.
 */
package com.norbelia.total.bean

import java.io.Serializable

data class ThirdParty(
    val headimgurl: String = "",
    val nickname: String = "",
    val openid: String = "",
    val unionid: String = "",
    val qiniuUrl: String = "",
    var loginType: String = ""
) : Serializable
