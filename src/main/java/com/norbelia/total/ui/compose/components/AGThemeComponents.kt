/*
 * Wraps content in both a Material 1 and a Material 3 theme that are built from one palette, so
 * components from either library share the same colors. The palette comes from getThemeForThemeId
 * and is remembered, and a Material 3 ColorScheme is then derived from it and also remembered.
 * DialogX is synced to the palette's lightness on every recomposition, and once the content is
 * emitted the status bar is optionally styled through SettingStatusBarEffect. With no arguments
 * the theme follows the global themeTypeState and the system dark setting.
 */
package com.norbelia.total.ui.compose.components

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.norbelia.total.ui.AGTheme
import com.norbelia.total.ui.getContrastingTextColor
import com.norbelia.total.ui.getThemeForThemeId
import com.norbelia.total.ui.syncDialogXTheme
import com.norbelia.total.ui.themeTypeState
import com.norbelia.total.ui.compose.AGShapes
import com.norbelia.total.ui.compose.AGTypography
import com.norbelia.total.ui.effect.SettingStatusBarEffect

/**
 * Because themeId defaults to themeTypeState.value, callers that pass nothing recompose whenever
 * that shared state changes.
 */
@Composable
fun AGThemeCompose(
    themeId: AGTheme? = themeTypeState.value,
    isDarkTheme: Boolean = isSystemInDarkTheme(),
    setStatusBar: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // 使用remember缓存theme计算结果，只在themeId或isDarkTheme改变时重新计算
    val currentTheme = remember(themeId, isDarkTheme) {
        // The result acts as a Material 1 Colors value: it is passed as colors below and supplies
        // the fields used to build the Material 3 scheme.
        getThemeForThemeId(themeId ?: themeTypeState.value, isDarkTheme)
    }

    // From here on, every choice keys off the resolved palette's own isLight value rather than the
    // isDarkTheme argument.
    val agIsLight = currentTheme.isLight

    // 同步 DialogX 的深浅色主题
    syncDialogXTheme(!agIsLight)

    // Material3 颜色方案
    val agColorScheme = remember(currentTheme, !agIsLight) {
        // Primary, secondary, background, surface and error come from the palette, while the
        // secondary container and surface-variant slots use fixed colors that differ between the
        // two branches; onPrimaryContainer is computed from primaryVariant so that text on it
        // stays legible.
        if (!agIsLight) {
            darkColorScheme(
                primary = currentTheme.primary,
                onPrimary = currentTheme.onPrimary,
                primaryContainer = currentTheme.primaryVariant,
                onPrimaryContainer = getContrastingTextColor(currentTheme.primaryVariant),
                secondary = currentTheme.secondary,
                onSecondary = currentTheme.onSecondary,
                secondaryContainer = Color(0xFF2A2A2A),
                onSecondaryContainer = Color(0xFFE0E0E0),
                tertiary = currentTheme.secondaryVariant,
                onTertiary = currentTheme.onSecondary,
                background = currentTheme.background,
                onBackground = currentTheme.onBackground,
                surface = currentTheme.surface,
                onSurface = currentTheme.onSurface,
                surfaceVariant = Color(0xFF282828),
                onSurfaceVariant = Color(0xFFC4C4C4),
                error = currentTheme.error,
                onError = currentTheme.onError
            )
        } else {
            // The light branch fills the same slots as the dark one, with its own fixed container
            // and variant colors.
            lightColorScheme(
                primary = currentTheme.primary,
                onPrimary = currentTheme.onPrimary,
                primaryContainer = currentTheme.primaryVariant,
                onPrimaryContainer = getContrastingTextColor(currentTheme.primaryVariant),
                secondary = currentTheme.secondary,
                onSecondary = currentTheme.onSecondary,
                secondaryContainer = Color(0xFFE8DEF8),
                onSecondaryContainer = Color(0xFF1D192B),
                tertiary = currentTheme.secondaryVariant,
                onTertiary = currentTheme.onSecondary,
                background = currentTheme.background,
                onBackground = currentTheme.onBackground,
                surface = currentTheme.surface,
                onSurface = currentTheme.onSurface,
                surfaceVariant = Color(0xFFE7E0EC),
                onSurfaceVariant = Color(0xFF49454F),
                error = currentTheme.error,
                onError = currentTheme.onError
            )
        }
    }

    // Material 1 sits on the outside and Material 3 on the inside, so content sees both
    // LocalColors and the Material 3 color scheme at once.
    MaterialTheme(
        colors = currentTheme,
        typography = AGTypography,
        shapes = AGShapes
    ) {
        // dynamicColor takes the wallpaper-based Material You scheme where the system has one (API 31+).
        val context = androidx.compose.ui.platform.LocalContext.current
        val scheme = if (dynamicColor && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (agIsLight) androidx.compose.material3.dynamicLightColorScheme(context)
            else androidx.compose.material3.dynamicDarkColorScheme(context)
        } else agColorScheme
        androidx.compose.material3.MaterialTheme(
            colorScheme = scheme,
            content = { content() }
        )
    }

    // Dark icons are used only in light palettes, for example onPrimary luminance 1.0 with primary
    // 0.3 gives false (light icons), while primary 0.6 gives true; dark palettes always get light
    // icons on a surface-colored bar.
    if (setStatusBar) {
        // 浅色主题下，onPrimary 较深或 primary 较亮时使用深色状态栏图标
        val darkStatusBarIcons = agIsLight &&
            (currentTheme.onPrimary.luminance() < 0.5f || currentTheme.primary.luminance() > 0.4f)

        // 深色主题使用 surface 作为状态栏颜色，浅色主题使用 primary
        SettingStatusBarEffect(
            if (!agIsLight) currentTheme.surface else currentTheme.primary,
            darkStatusBarIcons
        )
    }
}
