/*
 * One row of a settings or about list: its label, icon, click action, optional subtitle and alpha.
 */
package com.norbelia.total.bean

data class AGAboutBean(
    val text: String,
    val iconId: Int,
    val onClick: () -> Unit,
    val subText: String = "",
    val alpha: Float = 1f
)
