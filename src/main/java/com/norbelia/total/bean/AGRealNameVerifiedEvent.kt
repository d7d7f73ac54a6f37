package com.norbelia.total.bean

/**
 * 实名认证成功事件
 */
data class AGRealNameVerifiedEvent(
    val info: AGRealNameInfo
)
