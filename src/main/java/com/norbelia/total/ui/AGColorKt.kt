/*
 * Declares the shared Compose colors and two factories that build Material Colors palettes from
 * them. The constants cover fixed hex colors, semantic status colors with Chinese notes, a set of
 * plain theme colors, a named accent palette, and the light and dark base sets. playLightColors
 * and playDarkColors use those base values as parameter defaults, so callers pass only the slots
 * they want to change and get a complete palette with isLight fixed. Several light and dark values
 * are aliases of other constants rather than separate literals, so editing one base value can
 * change several slots.
 */
package com.norbelia.total.ui

import androidx.compose.material.Colors
import androidx.compose.ui.graphics.Color

/**
 * Color(Long) reads the literal as 0xAARRGGBB, so the leading FF makes every color here fully
 * opaque.
 */
val AG_COLOR_MAIN = Color(0xFF282D3B)

val COLOR_333333 = Color(0xFF333333)
val COLOR_666666 = Color(0xFF666666)
val COLOR_3D659F = Color(0xFF3D659F)
val COLOR_E6E6E6 = Color(0xFFe6e6e6)
val COLOR_579647 = Color(0xFF579647)
val COLOR_984D31 = Color(0xFF984D31)
val COLOR_4A494A = Color(0xFF4a494a)
val COLOR_4444444 = Color(0xFF444444)
val COLOR_999999 = Color(0xFF999999)
val COLOR_WHITE = Color.White
val COLOR_BLACK = Color.Black
val COLOR_RED = Color.Red
val COLOR_GREEN = Color.Green
val COLOR_BLUE = Color.Blue
val COLOR_YELLOW = Color.Yellow
val COLOR_GRAY = Color.Gray
val COLOR_TRANSPARENT = Color.Transparent

val WECHAT_BG_COLOR = Color(0xFF12E764)

val COLOR_FF9D27 = Color(0xFFFF9D27)               // 警告/背景色
val COLOR_WITHDRAW_55C27D = Color(0xFF55C27D)      // 提现/成功背景色
val COLOR_LINK_437392 = Color(0xFF437392)          // 链接/主色
val COLOR_WARNING_E6A23C = Color(0xFFE6A23C)       // 警告
val COLOR_SUCCESS_67C23A = Color(0xFF67C23A)       // 成功
val COLOR_DANGER_F56C6C = Color(0xFFF56C6C)        // 错误
val COLOR_INFO_909399 = Color(0xFF909399)          // 信息

val white = Color.White
/**
 * Lowercase hex digits are the same value, so 0xff alpha is still fully opaque.
 */
val deep_blue_theme = Color(0xff0000ff)
val green_theme = Color(0xff00ff00)
val purple_theme = Color(0xFF9932CD)
val orange_theme = Color(0xFFFFA500)
val brown_theme = Color(0xFF804000)
val red_theme = Color(0xFFFF0000)
val cyan_theme = Color(0xFF00FFFF)
val magenta_theme = Color(0xFFFF00FF)


val pageLight = Color(0xFFF6F6F6)
val primaryLight = Color(0xFF85B4FC)
val primaryVariantLight = Color(0xFF3700B3)
val secondaryLight = Color(0xFF3F2C2C)
/**
 * backgroundLight and surfaceLight both resolve to pageLight, so changing pageLight changes all
 * three.
 */
val backgroundLight = pageLight
val surfaceLight = backgroundLight
val onPrimaryLight = Color(0xFF232323);
val onSecondaryLight = Color(0xFFD8D7D7)
val onBackgroundLight = Color(0xFF232325)
val onSurfaceLight = Color(0xFF232323);


val pageDark = Color(0xFF121212)
val primaryDark = Color(0xFF2196F3)
val primaryVariantDark = Color(0xFF1976D2)
val secondaryDark = Color(0xFF64B5F6)
/**
 * Only the dark background aliases pageDark; surfaceDark keeps its own literal and does not follow
 * it.
 */
val backgroundDark = pageDark
val surfaceDark = Color(0xFF1E1E1E)
/**
 * onPrimaryDark reuses the white alias, which is Color.White.
 */
val onPrimaryDark = white
val onSecondaryDark = Color(0xFFE0E0E0)
val onBackgroundDark = Color(0xFFEEEEEE)
val onSurfaceDark = Color(0xFFEEEEEE)


val color_dark_bar_color = Color(0xFF1E1E1E)

val select_theme = Color(0xFF1E88E5)


val gray_theme = Color(0xFF757575)


val coral = Color(0xFFFF6B6B)
val teaGreen = Color(0xFFDCE775)
val turquoise = Color(0xFF1DE9B6)
val sunsetOrange = Color(0xFFFF3D00)
val mauve = Color(0xFFAB47BC)
val sunRay = Color(0xFFFFD54F)
val mustard = Color(0xFFFBC02D)
val lavender = Color(0xFF7E57C2)
val salmon = Color(0xFFFF8A65)
val robinEggBlue = Color(0xFF4DD0E1)
val pastelGreen = Color(0xFFAED581)
val rose = Color(0xFFEC407A)
val goldenrod = Color(0xFFFFCA28)
val babyBlue = Color(0xFF42A5F5)
val beige = Color(0xFFBCAAA4)
val raspberry = Color(0xFFD81B60)
val aquamarine = Color(0xFF26A69A)
val bronze = Color(0xFF8D6E63)
val ashGrey = Color(0xFFB0BEC5)
val burgundy = Color(0xFFC2185B)


/**
 * Every slot has a default, so playLightColors() alone yields the full light palette;
 * secondaryVariant and error use inline literals rather than named constants.
 */
fun playLightColors(
    primary: Color = primaryLight,
    primaryVariant: Color = primaryVariantLight,
    secondary: Color = secondaryLight,
    secondaryVariant: Color = Color(0xFF018786),
    background: Color = backgroundLight,
    surface: Color = surfaceLight,
    error: Color = Color(0xFFB00020),
    onPrimary: Color = onPrimaryLight,
    onSecondary: Color = onSecondaryLight,
    onBackground: Color = onBackgroundLight,
    onSurface: Color = onSurfaceLight,
    onError: Color = Color.White
) = Colors(
    primary = primary,
    primaryVariant = primaryVariant,
    secondary = secondary,
    secondaryVariant = secondaryVariant,
    background = background,
    surface = surface,
    error = error,
    onPrimary = onPrimary,
    onSecondary = onSecondary,
    onBackground = onBackground,
    onSurface = onSurface,
    onError = onError,
    isLight = true
)

/**
 * secondaryVariant defaults to the secondary argument, so passing a custom secondary also changes
 * the variant unless the variant is given explicitly.
 */
fun playDarkColors(
    primary: Color = primaryDark,
    primaryVariant: Color = primaryVariantDark,
    secondary: Color = secondaryDark,
    secondaryVariant: Color = secondary,
    background: Color = backgroundDark,
    surface: Color = surfaceDark,
    error: Color = Color(0xFFCF6679),
    onPrimary: Color = onPrimaryDark,
    onSecondary: Color = onSecondaryDark,
    onBackground: Color = onBackgroundDark,
    onSurface: Color = onSurfaceDark,
    onError: Color = Color.Black
) = Colors(
    primary = primary,
    primaryVariant = primaryVariant,
    secondary = secondary,
    secondaryVariant = secondaryVariant,
    background = background,
    surface = surface,
    error = error,
    onPrimary = onPrimary,
    onSecondary = onSecondary,
    onBackground = onBackground,
    onSurface = onSurface,
    onError = onError,
    isLight = false
)
