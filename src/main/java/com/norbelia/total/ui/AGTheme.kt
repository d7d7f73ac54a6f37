/*
 * Enumerates the theme choices as constants. Their declaration order fixes each ordinal and the
 * order of values(), so inserting or reordering entries shifts any ordinal-based mapping.
 */
package com.norbelia.total.ui

import android.content.Context
import androidx.compose.material.Colors
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.norbelia.total.AGBase
import com.kongzue.dialogx.DialogX
import com.tencent.mmkv.MMKV

enum class AGTheme {
    /**
     * FIT_SYSTEM is declared first, so its ordinal is 0 and it is the first entry returned by
     * values().
     */
    FIT_SYSTEM,
    WHITE_THEME,
    SKY_BLUE_THEME,
    GRAY_THEME,
    CORAL_THEME,
    TEA_GREEN_THEME,
    TURQUOISE_THEME,
    SUNSET_ORANGE_THEME,
    MAUVE_THEME,
    SUN_RAY_THEME,
    MUSTARD_THEME,
    LAVENDER_THEME,
    SALMON_THEME,
    ROBIN_EGG_BLUE_THEME,
    PASTEL_GREEN_THEME,
    ROSE_THEME,
    GOLDENROD_THEME,
    BABY_BLUE_THEME,
    BEIGE_THEME,
    RASPBERRY_THEME,
    AQUAMARINE_THEME,
    BRONZE_THEME,
    ASH_GREY_THEME,
    BURGUNDY_THEME,
    DARK_THEME,
    MIDNIGHT_BLUE_THEME,
    ECLIPSE_BLACK_THEME,
    TWILIGHT_PURPLE_THEME,
    DEEP_OCEAN_THEME,
    CHARCOAL_GRAY_THEME,
    OBSIDIAN_STONE_THEME,
    GALAXY_STAR_THEME,
    MOONLIT_SILVER_THEME,
    DARK_FOREST_GREEN_THEME,
    COSMIC_MAROON_THEME
}

/*
 * Maps each AGTheme to a Material Colors set and derives two things from it: Compose colors and a
 * palette for View code. getRawThemeColors holds the per-theme table. getThemeForThemeId adapts
 * that table for FIT_SYSTEM in dark mode, then overwrites the four on-colors by luminance through
 * getContrastingTextColor. The shared themeTypeState is seeded from the ordinal stored in MMKV and
 * read by getThemeColors and getAGViewThemePalette, so reassigning its value changes what both
 * return on their next call. Building the View palette also pushes the light or dark choice into
 * DialogX's global theme as a side effect.
 */

/**
 * MMKV key for the chosen theme's ordinal. getDefaultThemeId reads it with FIT_SYSTEM's ordinal as
 * the fallback, so a stored value only means the intended theme while AGTheme keeps the same
 * declaration order.
 */
const val CHANGE_THEME_ORDINAL = "CHANGE_THEME_ORDINAL"
// 定义一个辅助函数，检查主题是否为黑暗主题
fun AGTheme.isDarkTheme(): Boolean {
    // Only the eleven listed variants count as dark. FIT_SYSTEM and every light variant return
    // false even when the system is in night mode, unlike getAGViewThemePalette, which takes
    // darkness from the resolved Colors.
    return when (this) {
        AGTheme.DARK_THEME,
        AGTheme.MIDNIGHT_BLUE_THEME,
        AGTheme.ECLIPSE_BLACK_THEME,
        AGTheme.TWILIGHT_PURPLE_THEME,
        AGTheme.DEEP_OCEAN_THEME,
        AGTheme.CHARCOAL_GRAY_THEME,
        AGTheme.OBSIDIAN_STONE_THEME,
        AGTheme.GALAXY_STAR_THEME,
        AGTheme.MOONLIT_SILVER_THEME,
        AGTheme.DARK_FOREST_GREEN_THEME,
        AGTheme.COSMIC_MAROON_THEME -> true
        else -> false
    }
}



/**
 * Single shared holder of the active theme, created when this file's top-level state is first
 * touched. MMKV must already be initialized at that point, since getDefaultThemeId reads from it.
 * Compose readers of value recompose when it is reassigned; View code only sees the change the
 * next time getAGViewThemePalette is called.
 */
val themeTypeState: MutableState<AGTheme> = mutableStateOf(AGTheme.values()[getDefaultThemeId()])

/**
 * Compose [Color] 单色混合（按 [ratioC2] 在 [c1] 与 [c2] 之间线性插值）。
 */
fun blendComposeColor(c1: Color, c2: Color, ratioC2: Float): Color {
    // ratioC2 is clamped, so 0 returns c1's channels, 1 returns c2's, and values outside that
    // range never extrapolate past either color.
    val t = ratioC2.coerceIn(0f, 1f)
    val inv = 1f - t
    // Each channel is mixed linearly and alpha is forced to 1, dropping any transparency of c1 or
    // c2. Example: red channels 0.2 and 1.0 at ratio 0.25 give 0.2*0.75 + 1.0*0.25 = 0.4.
    return Color(
        red = (c1.red * inv + c2.red * t).coerceIn(0f, 1f),
        green = (c1.green * inv + c2.green * t).coerceIn(0f, 1f),
        blue = (c1.blue * inv + c2.blue * t).coerceIn(0f, 1f),
        alpha = 1f
    )
}

/**
 * 根据当前主题与系统深浅色生成 View 体系使用的配色。
 */
@Suppress("MagicNumber")
fun getAGViewThemePalette(context: Context = AGBase.mContext): AGViewThemePalette {
    // Night mode is read from the context's uiMode bits, and any exception while reading it counts
    // as not dark. The flag only has an effect when the theme is FIT_SYSTEM.
    val systemDark = try {
        android.content.res.Configuration.UI_MODE_NIGHT_YES ==
            (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK)
    } catch (e: Throwable) {
        false
    }
    val themeType = themeTypeState.value
    // Every theme other than FIT_SYSTEM ignores systemDark and uses its table colors. FIT_SYSTEM
    // turns dark only when the system is dark.
    val colors = getThemeForThemeId(themeType, themeType == AGTheme.FIT_SYSTEM && systemDark)
    // Darkness comes from the Colors' isLight flag rather than from isDarkTheme(), so FIT_SYSTEM
    // in night mode takes the dark branch below.
    val isDark = !colors.isLight

    // 同步更新 DialogX 的亮暗模式
    syncDialogXTheme(isDark)

    return if (isDark) {
        // A raw background brighter than 0.22 luminance is swapped for a fixed constant, and a
        // surface above 0.28 likewise. The blends below therefore start from either a dim table
        // color or that constant.
        val baseBackground = if (colors.background.luminance() > 0.22f) Color(0xFF181C24) else colors.background
        val baseSurface = if (colors.surface.luminance() > 0.28f) Color(0xFF222834) else colors.surface
        // versionTint starts from a fixed constant and moves 65% toward the base background, which
        // has already been mixed 38% with primary. It becomes the palette's background field.
        val versionTint = blendComposeColor(
            Color(0xFF0B0F17),
            blendComposeColor(baseBackground, colors.primary, 0.38f),
            0.65f
        )
        // Whichever of secondary and primary has the higher luminance is taken as the accent.
        val accent = if (colors.secondary.luminance() > colors.primary.luminance()) {
            colors.secondary
        } else {
            colors.primary
        }
        // Dim accents under 0.25 luminance are pulled 58% toward a fixed color, while brighter
        // ones are lifted 20% toward white. For example, a red channel of 0.6 becomes 0.6*0.8 +
        // 0.2 = 0.68.
        val accentDark = if (accent.luminance() < 0.25f) {
            blendComposeColor(accent, Color(0xFF60A5FA), 0.58f)
        } else {
            blendComposeColor(accent, Color.White, 0.2f)
        }
        // This local background is stored in the palette's surface field, not its background
        // field. Likewise, surface0 becomes surfaceVariant and surface1 becomes outline.
        val background = blendComposeColor(
            versionTint,
            blendComposeColor(baseSurface, accentDark, 0.25f),
            0.35f
        )
        // surface0 moves the tinted surface only 6% toward white, while surface1 carries 28% of
        // accentDark, so the two stay distinguishable.
        val surface0 = blendComposeColor(background, Color.White, 0.06f)
        val surface1 = blendComposeColor(background, accentDark, 0.28f)
        // The local accentDark goes into onDark and filterRowBorder. The palette's own accentDark
        // field is surface0 lifted 10% toward white. filterRowHint picks a fixed constant when
        // accentDark is brighter than 0.55 luminance and white otherwise.
        AGViewThemePalette(
            isDark = true,
            bgPrimary = versionTint,
            bgSecondary = background,
            cardBg = surface0,
            border = surface1,
            textPrimary = Color(0xFFF1F5F9),
            textSecondary = Color(0xFF94A3B8),
            accent = accentDark,
            cancelBtnBg = blendComposeColor(surface0, Color.White, 0.1f),
            cancelBtnText = Color(0xFFCBD5E1),
            confirmBtnBg = accentDark,
            confirmBtnText = if (accentDark.luminance() > 0.55f) Color(0xFF0F172A) else Color.White
        )
    } else {
        // Very bright primaries above 0.78 luminance give way to secondary. For WHITE_THEME the
        // primary is Color.White at luminance 1, so its secondary, Color.Gray, becomes the accent.
        val baseAccent = if (colors.primary.luminance() > 0.78f) {
            colors.secondary
        } else {
            colors.primary
        }
        // Before use, the accent is mixed 8% toward a fixed color.
        val accent = blendComposeColor(baseAccent, Color(0xFF1E293B), 0.08f)
        // FIT_SYSTEM keeps fixed background constants. Other themes mix 55% of their table
        // background into white, so strong background colors are softened.
        val background = when (themeType) {
            AGTheme.FIT_SYSTEM -> Color(0xFFFFFFFF)
            else -> blendComposeColor(Color.White, colors.background, 0.55f)
        }
        // For non-FIT_SYSTEM themes, surface takes 80% of the table background over white and then
        // 6% of the accent.
        val surface = when (themeType) {
            AGTheme.FIT_SYSTEM -> Color(0xFFF8FAFC)
            else -> blendComposeColor(
                blendComposeColor(Color.White, colors.background, 0.8f),
                accent,
                0.06f
            )
        }
        // surfaceVariant lies 45% of the way from white to surface, so it stays closer to white
        // than surface does.
        val surfaceVariant = when (themeType) {
            AGTheme.FIT_SYSTEM -> Color(0xFFFFFFFF)
            else -> blendComposeColor(Color.White, surface, 0.45f)
        }
        // The outline borrows 22% of the accent and onDarkSubtle 10%, so both follow the theme
        // hue. onDarkSubtle is also reused as the filter row background.
        val outline = blendComposeColor(surface, accent, 0.22f)
        val onDarkSubtle = blendComposeColor(Color(0xFF475569), accent, 0.1f)
        // Unlike the dark branch, each local value lands in the field of the same name. onDark and
        // filterRowBorder carry the accent.
        AGViewThemePalette(
            isDark = false,
            bgPrimary = background,
            bgSecondary = surface,
            cardBg = surfaceVariant,
            border = outline,
            textPrimary = blendComposeColor(Color(0xFF0F172A), accent, 0.08f),
            textSecondary = onDarkSubtle,
            accent = accent,
            cancelBtnBg = blendComposeColor(surfaceVariant, accent, 0.1f),
            cancelBtnText = onDarkSubtle,
            confirmBtnBg = accent,
            confirmBtnText = if (accent.luminance() > 0.55f) Color(0xFF0F172A) else Color.White
        )
    }
}

/**
 * 确保颜色在当前主题下有足够的对比度
 */
fun getAccessibleAccentColor(color: Color, isDark: Boolean = false): Color {
    // Relative luminance, from 0 for black to 1 for white, decides whether the color is adjusted
    // at all.
    val luminance = color.luminance()

    return if (!isDark) {
        // On light themes, colors brighter than 0.4 are moved 55% toward a fixed color.
        // Color.White at luminance 1 is changed, while a color at 0.3 is returned unchanged.
        if (luminance > 0.4f) {
            blendComposeColor(color, Color(0xFF0F172A), 0.55f)
        } else {
            color
        }
    } else {
        // On dark themes, colors under 0.25 are mixed half with white, so Color.Black becomes 0.5
        // in each channel. Brighter colors pass through unchanged.
        if (luminance < 0.25f) {
            blendComposeColor(color, Color.White, 0.5f)
        } else {
            color
        }
    }
}

/**
 * 根据背景色选择对比度最合适的文字颜色
 */
fun getContrastingTextColor(backgroundColor: Color): Color {
    // Uses the same 0.4 cutoff as getAccessibleAccentColor. Color.LightGray, at luminance near
    // 0.6, gets the constant text color; Color.Gray, near 0.25, gets white.
    return if (backgroundColor.luminance() > 0.4f) {
        // 浅色背景使用深色文字
        Color(0xFF1E293B)
    } else {
        // 深色背景（黑暗或深色主题）使用浅色文字（纯白）
        Color.White
    }
}

fun getDefaultThemeId(): Int {
    // Returns FIT_SYSTEM's ordinal when nothing has been stored under CHANGE_THEME_ORDINAL.
    return MMKV.defaultMMKV()
        .getInt(CHANGE_THEME_ORDINAL, AGTheme.FIT_SYSTEM.ordinal)
}


private fun getRawThemeColors(themeType: AGTheme): Colors {
    // Per-theme table: dark variants go through playDarkColors, light ones through
    // playLightColors, and any variant not listed falls back to playLightColors(). Any onPrimary,
    // onSecondary, onBackground or onSurface given here is replaced later in getThemeForThemeId.
    return when (themeType) {
        // 黑暗主题
        AGTheme.DARK_THEME -> playDarkColors()
        AGTheme.MIDNIGHT_BLUE_THEME -> playDarkColors(
            Color(0xFF003366),
            Color(0xFF00224D),
            Color(0xFF336699),
            Color(0xFF1A4C73),
            Color(0xFF001F3F),
            Color(0xFF002B57),
            Color(0xFF800000),
            Color.White, Color.Black, Color.White,
            Color.White, Color.White
        )
        AGTheme.ECLIPSE_BLACK_THEME -> playDarkColors(
            Color(0xFF000000),
            Color(0xFF1A1A1A),
            Color(0xFF3D3D3D),
            Color(0xFF262626),
            Color(0xFF1A1A1A),
            Color(0xFF262626),
            Color(0xFF800000),
            Color.Gray, Color.White, Color.Gray,
            Color.Gray, Color.White
        )
        AGTheme.TWILIGHT_PURPLE_THEME -> playDarkColors(
            Color(0xFF660066),
            Color(0xFF4D004D),
            Color(0xFF993399),
            Color(0xFF730073),
            Color(0xFF4D004D),
            Color(0xFF7F007F),
            Color(0xFF800000),
            Color.White, Color.Black, Color.White,
            Color.Black, Color.White
        )
        AGTheme.DEEP_OCEAN_THEME -> playDarkColors(
            Color(0xFF003366),
            Color(0xFF002B4D),
            Color(0xFF006699),
            Color(0xFF005580),
            Color(0xFF002240),
            Color(0xFF001F33),
            Color(0xFF800000),
            Color.White, Color.Black, Color.White,
            Color.White, Color.White
        )
        AGTheme.CHARCOAL_GRAY_THEME -> playDarkColors(
            Color(0xFF363636),
            Color(0xFF2B2B2B),
            Color(0xFF525252),
            Color(0xFF4A4A4A),
            Color(0xFF2B2B2B),
            Color(0xFF404040),
            Color(0xFF8B0000),
            Color.White, Color.Black, Color.White,
            Color.White, Color.White
        )
        AGTheme.OBSIDIAN_STONE_THEME -> playDarkColors(
            Color(0xFF404040),
            Color(0xFF2A2A2A),
            Color(0xFF606060),
            Color(0xFF4A4A4A),
            Color(0xFF303030),
            Color(0xFF505050),
            Color(0xFF9A0000),
            Color.White, Color.Black, Color.White,
            Color.White, Color.White
        )
        AGTheme.GALAXY_STAR_THEME -> playDarkColors(
            Color(0xFF1A1A3D),
            Color(0xFF0F0F23),
            Color(0xFF2A2A5E),
            Color(0xFF23234E),
            Color(0xFF121229),
            Color(0xFF1E1E4A),
            Color(0xFFA00000),
            Color.White, Color.Black, Color.White,
            Color.White, Color.White
        )
        AGTheme.MOONLIT_SILVER_THEME -> playDarkColors(
            Color(0xFF8A8A9A),
            Color(0xFF6A6A7A),
            Color(0xFFB0B0C0),
            Color(0xFF9A9AB0),
            Color(0xFF78788A),
            Color(0xFF9595A5),
            Color(0xFFA50000),
            Color.Black, Color.Black, Color.White,
            Color.Black, Color.White
        )
        AGTheme.DARK_FOREST_GREEN_THEME -> playDarkColors(
            Color(0xFF004D00),
            Color(0xFF002200),
            Color(0xFF007000),
            Color(0xFF006000),
            Color(0xFF003300),
            Color(0xFF005500),
            Color(0xFFAB0000),
            Color.White, Color.Black, Color.White,
            Color.White, Color.White
        )
        AGTheme.COSMIC_MAROON_THEME -> playDarkColors(
            Color(0xFF660000),
            Color(0xFF4D0000),
            Color(0xFF990000),
            Color(0xFF730000),
            Color(0xFF4D0000),
            Color(0xFF7F0000),
            Color(0xFFB80000),
            Color.White, Color.Black, Color.White,
            Color.White, Color.White
        )
        // FIT_SYSTEM uses the light defaults here. Its dark form is built in getThemeForThemeId
        // from these same colors.
        AGTheme.FIT_SYSTEM -> playLightColors()

        // 浅色主题
        AGTheme.WHITE_THEME -> playLightColors(
            Color.White,
            Color.LightGray,
            Color.Gray,
            Color.DarkGray,
            Color.LightGray,
            Color.Gray,
            Color.Red,
            Color.Black, Color.White, Color.Black,
            Color.White, Color.White
        )
        AGTheme.SKY_BLUE_THEME -> playLightColors(
            Color(0xFF2196F3),
            Color(0xFF1976D2),
            Color(0xFF64B5F6),
            Color(0xFF42A5F5),
            Color(0xFFE3F2FD),
            Color(0xFFBBDEFB),
            Color.Red,
            Color.White, Color.Black, Color.Black,
            Color.Black, Color.White
        )
        AGTheme.GRAY_THEME -> playLightColors(
            Color.Gray,
            Color.DarkGray,
            Color.DarkGray,
            Color.LightGray,
            Color(0xFFF5F5F5),
            Color(0xFFE0E0E0),
            Color.Red,
            Color.White, Color.White, Color.Black,
            Color.Black, Color.White
        )
        AGTheme.CORAL_THEME -> playLightColors(
            Color(0xFFFF6B6B),
            Color(0xFFE55959),
            Color(0xFFFF8A89),
            Color(0xFFEF7E7D),
            Color(0xFFFFE5E5),
            Color(0xFFFFC1BF),
            Color.Red,
            Color.White, Color.Black, Color.Black,
            Color.Black, Color.White
        )
        AGTheme.TEA_GREEN_THEME -> playLightColors(
            Color(0xFFDCE775),
            Color(0xFFC4D963),
            Color(0xFFF0E442),
            Color(0xFFE4F032),
            Color(0xFFF5FFF0),
            Color(0xFFF7FFD1),
            Color.Red,
            Color.Black, Color.Black, Color.Black,
            Color.Black, Color.White
        )
        AGTheme.TURQUOISE_THEME -> playLightColors(
            Color(0xFF40E0D0),
            Color(0xFF30C0A0),
            Color(0xFFAFEEEE),
            Color(0xFF93E4E0),
            Color(0xFFE0FAFA),
            Color(0xFF96DED1),
            Color(0xFFEF9A9A),
            Color.Black, Color.Black, Color.Black,
            Color.Black, Color.White
        )
        AGTheme.SUNSET_ORANGE_THEME -> playLightColors(
            Color(0xFFFF4500),
            Color(0xFFD43B00),
            Color(0xFFFF6347),
            Color(0xFFE05747),
            Color(0xFFFFF5E1),
            Color(0xFFFFDAB9),
            Color(0xFFEF5350),
            Color.White, Color.White, Color.Black,
            Color.Black, Color.White
        )
        AGTheme.MAUVE_THEME -> playLightColors(
            Color(0xFFE0B0FF),
            Color(0xFFCF90FF),
            Color(0xFFBA55D3),
            Color(0xFFAC40D3),
            Color(0xFFF5E5FF),
            Color(0xFFD7BDE2),
            Color(0xFFEF9A9A),
            Color.Black, Color.White, Color.Black,
            Color.Black, Color.Black
        )
        // These entries use named arguments and pass fewer values than the positional entries, so
        // the slots they omit take playLightColors' defaults.
        AGTheme.SUN_RAY_THEME -> playLightColors(
            primary = Color(0xFFFFDF00),
            primaryVariant = Color(0xFFEFC000),
            secondary = Color(0xFFFFB700),
            secondaryVariant = Color(0xFFE5A900),
            background = Color(0xFFFFF0E0),
            surface = Color(0xFFFFE58F),
            onPrimary = Color.Black,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color.Black
        )
        AGTheme.MUSTARD_THEME -> playLightColors(
            primary = Color(0xFFFFDB58),
            primaryVariant = Color(0xFFE6C348),
            secondary = Color(0xFFFFE4B5),
            secondaryVariant = Color(0xFFEFD695),
            background = Color(0xFFFFFAE0),
            surface = Color(0xFFFFF8DC),
            onPrimary = Color.Black,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color.Black
        )
        AGTheme.LAVENDER_THEME -> playLightColors(
            primary = Color(0xFFB57EDC),
            primaryVariant = Color(0xFFA66ECC),
            secondary = Color(0xFFD8BFD8),
            secondaryVariant = Color(0xFFC9AED8),
            background = Color(0xFFF5F5FF),
            surface = Color(0xFFE6E6FA),
            onPrimary = Color.White,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color(0xFF5C5B80)
        )
        AGTheme.SALMON_THEME -> playLightColors(
            primary = Color(0xFFFA8072),
            primaryVariant = Color(0xFFE57662),
            secondary = Color(0xFFFFA07A),
            secondaryVariant = Color(0xFFF2937A),
            background = Color(0xFFFFF0F0),
            surface = Color(0xFFE6A8A3),
            onPrimary = Color.White,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color(0xFF8A4042)
        )
        AGTheme.ROBIN_EGG_BLUE_THEME -> playLightColors(
            primary = Color(0xFF00CCCC),
            primaryVariant = Color(0xFF00BABA),
            secondary = Color(0xFF99E6E6),
            secondaryVariant = Color(0xFF86E6E6),
            background = Color(0xFFE5FFFF),
            surface = Color(0xFFB3FFFF),
            onPrimary = Color.Black,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color(0xFF007D7D)
        )
        AGTheme.PASTEL_GREEN_THEME -> playLightColors(
            primary = Color(0xFF77DD77),
            primaryVariant = Color(0xFF66C966),
            secondary = Color(0xFFB5E7A0),
            secondaryVariant = Color(0xFF9AE69F),
            background = Color(0xFFEEFFEE),
            surface = Color(0xFFAAFFAA),
            onPrimary = Color.Black,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color(0xFF3D8A3D)
        )
        AGTheme.ROSE_THEME -> playLightColors(
            primary = Color(0xFFB76E79),
            primaryVariant = Color(0xFF9F5E65),
            secondary = Color(0xFFD7B5B5),
            secondaryVariant = Color(0xFFCFA5A5),
            background = Color(0xFFFFF0F5),
            surface = Color(0xFFE6ACB2),
            onPrimary = Color.White,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color(0xFF8A0042)
        )
        AGTheme.GOLDENROD_THEME -> playLightColors(
            primary = Color(0xFFDAA520),
            primaryVariant = Color(0xFFC0961A),
            secondary = Color(0xFFE6BF55),
            secondaryVariant = Color(0xFFE3B94D),
            background = Color(0xFFFFFAE5),
            surface = Color(0xFFFCD667),
            onPrimary = Color.Black,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color(0xFF8A7B20)
        )
        AGTheme.BABY_BLUE_THEME -> playLightColors(
            primary = Color(0xFF89CFF0),
            primaryVariant = Color(0xFF77B3E0),
            secondary = Color(0xFFB0E0E6),
            secondaryVariant = Color(0xFFA3D0E6),
            background = Color(0xFFF0F8FF),
            surface = Color(0xFFCAE1FF),
            onPrimary = Color.Black,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color(0xFF428A9F)
        )
        AGTheme.BEIGE_THEME -> playLightColors(
            primary = Color(0xFFF5F5DC),
            primaryVariant = Color(0xFFE4E4BC),
            secondary = Color(0xFFE6D8AD),
            secondaryVariant = Color(0xFFD4C8A5),
            background = Color(0xFFFFF5E5),
            surface = Color(0xFFFAEBD7),
            onPrimary = Color.Black,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color(0xFF8A7B6A)
        )
        AGTheme.RASPBERRY_THEME -> playLightColors(
            primary = Color(0xFF872657),
            primaryVariant = Color(0xFF731F47),
            secondary = Color(0xFFC71F37),
            secondaryVariant = Color(0xFFB01027),
            background = Color(0xFFFFE5EF),
            surface = Color(0xFFE30B5D),
            onPrimary = Color.White,
            onSecondary = Color.White,
            onBackground = Color.Black,
            onSurface = Color(0xFF8A0037)
        )
        AGTheme.AQUAMARINE_THEME -> playLightColors(
            primary = Color(0xFF7FFFD4),
            primaryVariant = Color(0xFF6EFFC4),
            secondary = Color(0xFF76EEC6),
            secondaryVariant = Color(0xFF6EDDB6),
            background = Color(0xFFE5FFFA),
            surface = Color(0xFF66CDAA),
            onPrimary = Color.Black,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color(0xFF3D8A7D)
        )
        AGTheme.BRONZE_THEME -> playLightColors(
            primary = Color(0xFFCD7F32),
            primaryVariant = Color(0xFFB06D28),
            secondary = Color(0xFFE0C38E),
            secondaryVariant = Color(0xFFDAA776),
            background = Color(0xFFFFF0E5),
            surface = Color(0xFFD2B48C),
            onPrimary = Color.White,
            onSecondary = Color.Black,
            onBackground = Color.Black,
            onSurface = Color(0xFF8A6120)
        )
        AGTheme.ASH_GREY_THEME -> playLightColors(
            primary = Color(0xFFB2BEB5),
            primaryVariant = Color(0xFFA2AEA5),
            secondary = Color(0xFF696969),
            secondaryVariant = Color(0xFF787878),
            background = Color(0xFFF5F5F5),
            surface = Color(0xFF778899),
            onPrimary = Color.Black,
            onSecondary = Color.White,
            onBackground = Color.Black,
            onSurface = Color(0xFF5C5C5B)
        )
        AGTheme.BURGUNDY_THEME -> playLightColors(
            Color(0xFF8A0015),
            Color(0xFF6A0010),
            Color(0xFFA6001A),
            Color(0xFF8A0018),
            Color(0xFFFFF0F0),
            Color(0xFFFFD6D6),
            Color.Red,
            Color.White, Color.White, Color.Black,
            Color.Black, Color.White
        )
        else -> playLightColors()
    }
}

/** @param darkTheme 仅在 **FIT_SYSTEM** 下生效，为 true 时使配色跟随系统深色模式。 */
fun getThemeForThemeId(theme: AGTheme, darkTheme: Boolean = false): Colors {
    // The table entry is always fetched first, so FIT_SYSTEM's dark form reuses the primary,
    // primaryVariant, secondary and secondaryVariant of the light defaults.
    val raw = getRawThemeColors(theme)
    // darkTheme is ignored for every theme except FIT_SYSTEM. In that case only the four brand
    // colors carry over, and every other slot comes from playDarkColors' defaults.
    val colors = if (theme == AGTheme.FIT_SYSTEM && darkTheme) {
        playDarkColors(
            primary = raw.primary,
            primaryVariant = raw.primaryVariant,
            secondary = raw.secondary,
            secondaryVariant = raw.secondaryVariant
        )
    } else {
        raw
    }

    // 强制根据亮度自定义文字颜色
    val adaptiveColors = colors.copy(
        onPrimary = getContrastingTextColor(colors.primary),
        onSecondary = getContrastingTextColor(colors.secondary),
        onBackground = getContrastingTextColor(colors.background),
        onSurface = getContrastingTextColor(colors.surface)
    )

    // The four on-colors always come from getContrastingTextColor. A primary, secondary,
    // background or surface above 0.4 luminance therefore always gets the constant text color, and
    // anything else gets white, whatever the table passed.
    return adaptiveColors
}

/**
 * Uses whatever themeTypeState holds at call time. Reading it inside a composable subscribes that
 * composition to later theme changes.
 */
fun getThemeColors(darkTheme: Boolean = false): Colors =
    getThemeForThemeId(themeTypeState.value, darkTheme)
// 同步 DialogX 的亮暗模式
fun syncDialogXTheme(isDark: Boolean) {
    // Any failure while setting DialogX's global theme is swallowed, so getAGViewThemePalette
    // still returns its palette.
    try {
        DialogX.globalTheme =if (isDark) {
            DialogX.THEME.DARK
        } else {
            DialogX.THEME.LIGHT
        }
    } catch (e: Throwable) {
    }
}
