/*
 * One gift that points can buy.
 */
package com.norbelia.total.bean

import java.io.Serializable

data class Goods(
    val id: Long = 0,
    val name: String = "",
    val publicity_map: String = "",
    val lowest_price: Double = 0.0
) : Serializable
