/*
 * One change of the user's points; operation is 1 for points earned.
 */
package com.norbelia.total.bean

data class IntegralHistory(
    val subject: String = "",
    val operation: Int = 0,
    val fraction: Long = 0,
    val total_fraction: Long = 0,
    val created_time: String = ""
)
