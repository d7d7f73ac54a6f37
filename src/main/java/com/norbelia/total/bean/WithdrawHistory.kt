/*
 * One past withdrawal.
 */
package com.norbelia.total.bean

/**
 * status stays a raw Int code, and created_time stays text.
 */
data class WithdrawHistory(
    val id: Long = 0,
    val amount: Double = 0.0,
    val status: Int = 0,
    val created_time: String = ""
)
