/*
 * One colour theme of the theme picker: the theme and the string resource of its name.
 */
package com.norbelia.total.bean

import androidx.annotation.StringRes
import com.norbelia.total.ui.AGTheme

data class ThemeModel(
    val colorTheme: AGTheme,
    @StringRes val colorName: Int
)
