/*
 * Theme picker: a grid of every colour theme (follow system first). A tap makes the theme current
 * through themeTypeState, so every composable that reads it recomposes in the new colours, and
 * stores its ordinal in MMKV under CHANGE_THEME_ORDINAL, which getDefaultThemeId reads on the next
 * start.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.activity.ui.item.ThemeItem
import com.norbelia.total.bean.ThemeModel
import com.norbelia.total.ui.AGTheme
import com.norbelia.total.ui.CHANGE_THEME_ORDINAL
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.ui.themeTypeState
import com.tencent.mmkv.MMKV
import dagger.hilt.android.AndroidEntryPoint

/**
 * Builds a four-column grid from the companion's themes list, and each cell's tap calls
 * changeTheme. changeTheme first sets the shared themeTypeState and then writes the ordinal to the
 * default MMKV instance. Because the in-memory change comes before the write, the new colours show
 * at once, while the stored ordinal only matters on the next start. Both themes and changeTheme
 * live in the companion, so other code can list or apply themes without this screen.
 */
@AndroidEntryPoint(AGBaseComposeActivity::class)
class AGThemeComposeActivity : Hilt_AGThemeComposeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs the setup of AGBaseComposeActivity, the superclass the annotation
        // names behind Hilt_AGThemeComposeActivity, before the content is set.
        super.onCreate(savedInstanceState)
        setContent {
            AGThemeCompose {
                AGBack(titleRes = R.string.theme_settings, columnContent = {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(4),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The 35 entries in four columns give eight full rows and a last row of
                        // three; grid position follows list order, so follow system is the first
                        // cell.
                        items(themes) { model -> ThemeItem(model) { changeTheme(model.colorTheme) } }
                    }
                })
            }
        }
    }

    companion object {
        /**
         * This order is display order only; what gets saved is AGTheme's ordinal, not the index in
         * this list, so the list can be reordered freely.
         */
        val themes = listOf(
        ThemeModel(AGTheme.FIT_SYSTEM, R.string.theme_fit_system),
        ThemeModel(AGTheme.WHITE_THEME, R.string.white_theme),
        ThemeModel(AGTheme.SKY_BLUE_THEME, R.string.sky_blue_theme),
        ThemeModel(AGTheme.GRAY_THEME, R.string.gray_theme),
        ThemeModel(AGTheme.CORAL_THEME, R.string.coral_theme),
        ThemeModel(AGTheme.TEA_GREEN_THEME, R.string.tea_green_theme),
        ThemeModel(AGTheme.TURQUOISE_THEME, R.string.turquoise_theme),
        ThemeModel(AGTheme.SUNSET_ORANGE_THEME, R.string.sunset_orange_theme),
        ThemeModel(AGTheme.MAUVE_THEME, R.string.mauve_theme),
        ThemeModel(AGTheme.SUN_RAY_THEME, R.string.sun_ray_theme),
        ThemeModel(AGTheme.MUSTARD_THEME, R.string.mustard_theme),
        ThemeModel(AGTheme.LAVENDER_THEME, R.string.lavender_theme),
        ThemeModel(AGTheme.SALMON_THEME, R.string.salmon_theme),
        ThemeModel(AGTheme.ROBIN_EGG_BLUE_THEME, R.string.robin_egg_blue_theme),
        ThemeModel(AGTheme.PASTEL_GREEN_THEME, R.string.pastel_green_theme),
        ThemeModel(AGTheme.ROSE_THEME, R.string.rose_theme),
        ThemeModel(AGTheme.GOLDENROD_THEME, R.string.goldenrod_theme),
        ThemeModel(AGTheme.BABY_BLUE_THEME, R.string.baby_blue_theme),
        ThemeModel(AGTheme.BEIGE_THEME, R.string.beige_theme),
        ThemeModel(AGTheme.RASPBERRY_THEME, R.string.raspberry_theme),
        ThemeModel(AGTheme.AQUAMARINE_THEME, R.string.aquamarine_theme),
        ThemeModel(AGTheme.BRONZE_THEME, R.string.bronze_theme),
        ThemeModel(AGTheme.ASH_GREY_THEME, R.string.ash_grey_theme),
        ThemeModel(AGTheme.BURGUNDY_THEME, R.string.burgundy_theme),
        ThemeModel(AGTheme.DARK_THEME, R.string.dark_theme),
        ThemeModel(AGTheme.MIDNIGHT_BLUE_THEME, R.string.midnight_blue_theme),
        ThemeModel(AGTheme.ECLIPSE_BLACK_THEME, R.string.eclipse_black_theme),
        ThemeModel(AGTheme.TWILIGHT_PURPLE_THEME, R.string.twilight_purple_theme),
        ThemeModel(AGTheme.DEEP_OCEAN_THEME, R.string.deep_ocean_theme),
        ThemeModel(AGTheme.CHARCOAL_GRAY_THEME, R.string.charcoal_gray_theme),
        ThemeModel(AGTheme.OBSIDIAN_STONE_THEME, R.string.obsidian_stone_theme),
        ThemeModel(AGTheme.GALAXY_STAR_THEME, R.string.galaxy_star_theme),
        ThemeModel(AGTheme.MOONLIT_SILVER_THEME, R.string.moonlit_silver_theme),
        ThemeModel(AGTheme.DARK_FOREST_GREEN_THEME, R.string.dark_forest_green_theme),
        ThemeModel(AGTheme.COSMIC_MAROON_THEME, R.string.cosmic_maroon_theme),
        )

        /**
         * Ordinals depend on AGTheme's declaration order: inserting or reordering constants there
         * shifts the numbers, so a saved value would then restore a different theme on the next
         * start.
         */
        fun changeTheme(theme: AGTheme) {
            // Picking the theme that is already current still runs both steps; nothing here checks
            // whether the value changed.
            themeTypeState.value = theme
            // encode overwrites any ordinal saved before, so only the last pick is kept.
            MMKV.defaultMMKV().encode(CHANGE_THEME_ORDINAL, theme.ordinal)
        }
    }
}
