/*
 * One colour theme of the theme picker.
 */
package com.norbelia.total.bean

data class ThemeModel(
    val colorTheme: Int,
    val colorName: String
)
