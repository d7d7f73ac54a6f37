/*
 * Answer of sending a verification code: the channel it went through.
 */
package com.norbelia.total.bean

data class SendVerifyCodeData(
    val channel: String = ""
)
