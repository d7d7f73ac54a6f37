/*
 * Answer of the one-day-VIP offer check.
 */
package com.norbelia.total.bean

data class HuaweiOneDayVip(
    val received: Boolean = false
)
