/*
 * Pairs an integer code with country and name strings.
 */
package com.norbelia.total.bean

data class MobileCountry(
    val code: Int,
    val country: String,
    val name: String
)
