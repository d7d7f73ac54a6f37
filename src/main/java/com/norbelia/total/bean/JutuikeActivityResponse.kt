/*
 * The promotions of one Jutuike entry; safeList never gives null.
 */
package com.norbelia.total.bean

data class JutuikeActivityResponse(
    val entry: JutuikeEntry? = null,
    val list: List<JutuikeActivity>? = null
) {
    val safeList: List<JutuikeActivity> get() = list.orEmpty()
}
