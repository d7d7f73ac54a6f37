/*
 * One currency of the currency list: its code, name, rate against the US dollar and the time that
 * rate was updated.
 */
package com.norbelia.total.bean

data class CurrencyName(
    val code: String = "",
    val name: String = "",
    val usdExchangeRate: Double = 0.0,
    val createdAt: String = ""
)
