/*
 * A dialogue role: its name, voice and emoji badge (shown as avatarIcon).
 */
package com.norbelia.total.bean.tts

data class AGRoleProfileBean(
    val roleName: String,
    val timbre: AGTimbreBaseBean? = null,
    val emoji: String = ""
) {
    val avatarIcon: String get() = emoji
}
