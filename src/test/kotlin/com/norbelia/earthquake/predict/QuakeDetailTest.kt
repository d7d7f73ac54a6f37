package com.norbelia.earthquake.predict

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.norbelia.earthquake.predict.data.PresetCities
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.QuakeSource
import com.norbelia.earthquake.predict.ui.screens.QuakeDetailScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** E7 quake detail: facts, the impact on each watched city (primary first), exports and back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class QuakeDetailTest {
    private val rule = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterComposeHost()).around(rule)

    @Test
    fun e7_detailListsImpactsAndHandsOnExportsAndBack() {
        val cities = PresetCities.cities.take(3).map { it.copy(isPrimary = it.cityKey == "beijing") } // chengdu, beijing*, shanghai
        val quake = QuakeEvent("cenc_9", "9", QuakeSource.CENC, "Sichuan Lushan", 6.0, 10.0, 30.3, 103.0, "2026-12-16 10:00:00", "2026-12-16 10:01:00", 0L, 7.0, true)
        val calls = mutableListOf<String>()
        rule.setContent {
            QuakeDetailScreen(quake, cities, null, false, { calls += "back" }, { calls += "report" }, { calls += "card" }, {})
        }
        rule.onNodeWithText("i0").assertExists()
        rule.onNodeWithText("Sichuan Lushan").assertExists()
        // Primary (Beijing) first, then by distance: Chengdu (about 120 km) before Shanghai.
        val labels = listOf("o1 \u00b7 F", "C1 \u00b7 G", "B1 \u00b7 R")
        val tops = labels.map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
        rule.onAllNodesWithText("W1").fetchSemanticsNodes().let { assertEquals(1, it.size) } // Chengdu is in danger
        rule.onNodeWithText("Export text report").performClick()
        rule.onNodeWithText("Export report card").performClick()
        rule.onNodeWithContentDescription("b").performClick()
        assertEquals(listOf("report", "card", "back"), calls)
    }
}
