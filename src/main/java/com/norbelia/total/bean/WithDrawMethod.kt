/*
 * One withdrawal method: its limits, fee and tips.
 */
package com.norbelia.total.bean

data class WithDrawMethod(
    val id: Int = 0,
    val min_amount: Float = 0f,
    val max_amount: Float = 0f,
    val withdrawal_fee: Float = 0f,
    val tips: String? = null
)
