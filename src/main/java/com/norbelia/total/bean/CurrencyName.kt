/*
 * One currency of the currency list: its code and name.
 */
package com.norbelia.total.bean

data class CurrencyName(
    val code: String = "",
    val name: String = ""
)
