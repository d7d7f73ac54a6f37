/*
 * The user's points balance.
 */
package com.norbelia.total.bean

data class IntegralTotal(
    val total_fraction: Long = 0
)
