/*
 * One Jutuike entry (a promotions channel): its code, name and optional banner image URL.
 */
package com.norbelia.total.bean

import java.io.Serializable

data class JutuikeEntry(
    val code: String = "",
    val name: String = "",
    val banner: String = ""
) : Serializable
