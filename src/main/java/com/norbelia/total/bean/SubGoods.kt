/*
 * One variant of a gift; publicity_map_index is the picture that shows it.
 */
package com.norbelia.total.bean

data class SubGoods(
    val id: Long = 0,
    val name: String = "",
    val publicity_map_index: Int = 0
)
