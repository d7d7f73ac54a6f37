/*
 * Answer of sending a verification code: whether it went to the WeChat official account instead of
 * an SMS.
 */
package com.norbelia.total.bean

data class SendVerifyCodeData(
    val isWechatMp: Boolean? = null
)
