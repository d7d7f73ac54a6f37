/*
 * Holds one light or dark theme's UI colors, keeping each as both a Compose Color and a packed
 * ARGB Int for code that needs plain integers. Each Int defaults to toArgb() of its matching
 * Color, so callers usually pass only the Colors.
 */
package com.norbelia.total.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * The Int defaults are computed once at construction, so copy() that changes a Color keeps the old
 * Int unless that Int is passed too.
 */
data class AGViewThemePalette(
    val isDark: Boolean,
    val bgPrimary: Color,
    val bgSecondary: Color,
    val cardBg: Color,
    val border: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val accent: Color,
    val cancelBtnBg: Color,
    val cancelBtnText: Color,
    val confirmBtnBg: Color,
    val confirmBtnText: Color,
    val bgPrimaryArgb: Int = bgPrimary.toArgb(),
    val bgSecondaryArgb: Int = bgSecondary.toArgb(),
    val cardBgArgb: Int = cardBg.toArgb(),
    val borderArgb: Int = border.toArgb(),
    val textPrimaryArgb: Int = textPrimary.toArgb(),
    val textSecondaryArgb: Int = textSecondary.toArgb(),
    val accentArgb: Int = accent.toArgb(),
    val cancelBtnBgArgb: Int = cancelBtnBg.toArgb(),
    val cancelBtnTextArgb: Int = cancelBtnText.toArgb(),
    val confirmBtnBgArgb: Int = confirmBtnBg.toArgb(),
    val confirmBtnTextArgb: Int = confirmBtnText.toArgb(),
)
