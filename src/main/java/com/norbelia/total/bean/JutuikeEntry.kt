/*
 * One Jutuike entry (a promotions channel): its code and name.
 */
package com.norbelia.total.bean

import java.io.Serializable

data class JutuikeEntry(
    val code: String = "",
    val name: String = ""
) : Serializable
