/*
 * One tab of the VIP tips popup: its title, its text, how often it may be used and its kind.
 */
package com.norbelia.total.bean

import androidx.annotation.StringRes

data class VipTableBean(
    @StringRes val title: Int,
    val desc: String,
    @StringRes val frequency: Int,
    val type: VipType
)
