/*
 * Provides two composables that set the hosting Activity window's status bar color and icon mode
 * for as long as they stay in composition. They also make the navigation bar color 0 and pick its
 * icon mode from the system theme. Each composable first works out the icon mode. A
 * DisposableEffect then saves the current status bar color and icon mode, applies the new values,
 * and puts the saved ones back on dispose when restoreOnDispose is true.
 */
package com.norbelia.total.ui.effect

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * The darkIcons argument only matters in light theme with a background that is not pure black.
 */
@Composable
fun SettingStatusBarEffect(
    color: Color,
    darkIcons: Boolean = !isSystemInDarkTheme(),
    restoreOnDispose: Boolean = true,
) {
    val isSystemDark = isSystemInDarkTheme()
    // 深色主题下图标不用深色；浅色主题下根据背景是否纯黑与 darkIcons 决定图标颜色
    val effectiveDarkIcons = when {
        isSystemDark -> false // 深色模式下图标用浅色
        color == Color.Black -> false // 纯黑背景，图标用白色
        else -> darkIcons // 浅色模式根据传入的 darkIcons 决定
    }

    val view = LocalView.current
    val context = view.context
    // If the view's context is not an Activity, window is null and the effect changes nothing.
    val activity = context as? Activity
    val window = activity?.window
    // When color or the icon mode changes, the previous run's onDispose restores first, so the
    // next backup reads the restored values.
    DisposableEffect(color, effectiveDarkIcons) {
        // 备份原始颜色
        val originalStatusBar = window?.statusBarColor
        val controller = window?.let {
            WindowCompat.getInsetsController(it, it.decorView)
        }
        val originalLight = controller?.isAppearanceLightStatusBars
        // 应用新颜色与图标模式
        if (window != null) {
            // Any exception thrown by the window or controller calls is caught and dropped.
            runCatching {
                window.statusBarColor = color.toArgb()
                controller?.isAppearanceLightStatusBars = effectiveDarkIcons
                // 同步设置导航栏颜色透明
                window.navigationBarColor = 0
                // In light theme the navigation bar uses dark icons; in dark theme it uses light
                // ones.
                controller?.isAppearanceLightNavigationBars = !isSystemDark
            }
        }
        onDispose {
            // Only the status bar color and icon mode are put back here; the navigation bar values
            // stay as set.
            if (restoreOnDispose && window != null) {
                runCatching {
                    if (originalStatusBar != null) {
                        window.statusBarColor = originalStatusBar
                        controller?.isAppearanceLightStatusBars = originalLight ?: !isSystemDark
                    }
                }
            }
        }
    }
}

/**
 * Runs the same steps as SettingStatusBarEffect, with the same effect keys and restore rule.
 */
@Composable
fun SettingStatusBarEffectByOnce(
    color: Color,
    darkIcons: Boolean = !isSystemInDarkTheme(),
    restoreOnDispose: Boolean = true,
) {
    val isSystemDark = isSystemInDarkTheme()
    // 深色主题下图标不用深色；浅色主题下根据背景是否纯黑与 darkIcons 决定图标颜色
    val effectiveDarkIcons = when {
        isSystemDark -> false // 深色模式下图标用浅色
        color == Color.Black -> false // 纯黑背景，图标用白色
        else -> darkIcons // 浅色模式根据传入的 darkIcons 决定
    }

    val view = LocalView.current
    val context = view.context
    val activity = context as? Activity
    val window = activity?.window
    DisposableEffect(color, effectiveDarkIcons) {
        // 备份原始颜色
        val originalStatusBar = window?.statusBarColor
        val controller = window?.let {
            WindowCompat.getInsetsController(it, it.decorView)
        }
        val originalLight = controller?.isAppearanceLightStatusBars
        // 应用新颜色与图标模式
        if (window != null) {
            runCatching {
                window.statusBarColor = color.toArgb()

                controller?.isAppearanceLightStatusBars = effectiveDarkIcons
                // 使用透明导航栏
                window.navigationBarColor = 0
                controller?.isAppearanceLightNavigationBars = !isSystemDark
            }
        }
        onDispose {
            if (restoreOnDispose && window != null) {
                runCatching {
                    if (originalStatusBar != null) {
                        window.statusBarColor = originalStatusBar
                        controller?.isAppearanceLightStatusBars = originalLight ?: !isSystemDark
                    }
                }
            }
        }
    }
}
