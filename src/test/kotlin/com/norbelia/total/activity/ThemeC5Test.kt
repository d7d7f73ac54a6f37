package com.norbelia.total.activity

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.norbelia.total.ui.AGTheme
import com.norbelia.total.ui.CHANGE_THEME_ORDINAL
import com.norbelia.total.ui.getDefaultThemeId
import com.norbelia.total.ui.themeTypeState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * C5 theme: on the theme page a tap on a tile makes that theme current for every screen and
 * stores its ordinal, which the next start reads back.
 */
@RunWith(RobolectricTestRunner::class)
class ThemeC5Test {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun c5_aTappedThemeBecomesCurrentAndIsStored() {
        Robolectric.buildActivity(AGThemeComposeActivity::class.java).setup()
        compose.onNodeWithText("Coral").performClick()
        assertEquals(AGTheme.CORAL_THEME, themeTypeState.value)
        assertEquals(AGTheme.CORAL_THEME.ordinal, getDefaultThemeId())
        compose.onNodeWithText("Follow system").performClick()
        assertEquals(AGTheme.FIT_SYSTEM.ordinal, com.tencent.mmkv.MMKV.defaultMMKV().getInt(CHANGE_THEME_ORDINAL, -1))
    }
}
