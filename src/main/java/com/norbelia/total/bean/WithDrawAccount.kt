/*
 * The account that withdrawals are paid to.
 */
package com.norbelia.total.bean

data class WithDrawAccount(
    val id: Int = 0,
    val account: String = "",
    val name: String = ""
)
