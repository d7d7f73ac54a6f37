/*
 * One partner promotion of a Jutuike entry.
 */
package com.norbelia.total.bean

data class JutuikeActivity(
    val act_id: Int = 0,
    val act_name: String = "",
    val cate_name: String = "",
    val desc: String = "",
    val img: String = "",
    val icon: String = "",
    val poster: String = ""
)
