/*
 * Checks the Monitor tab end to end on Robolectric. Each test starts the app through
 * QuakeApp.launch, taps Compose nodes, and checks both what the screen shows and what the app
 * stored through QuakeApp.store, such as the quake cache and the watched cities. StubServer.store
 * holds the feeds the app fetches, so changing it between taps shows what a refresh takes in.
 * AppStart.stop ends each run.
 */
package com.norbelia.earthquake.predict

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import com.google.gson.JsonParser
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.norbelia.earthquake.predict.QuakeApp.LUSHAN
import com.norbelia.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * E2-E7 from the app's start: the main screen syncs the feeds from the network stand-in (again from
 * the refresh row), and its Monitor tab lists them with their impact on the watched cities, opens the early warning and a
 * quake's detail, switches the anchor city and shows the source notice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class MonitorTabTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After
    fun stop() = AppStart.stop()

    @Test
    fun e2_startSyncsEveryFeedIntoTheStoreAndTheTabAndRefreshFetchesThemAgain() {
        QuakeApp.launch(compose)
        // The cache is read back from the app's own store, so these counts show what the start-up
        // sync wrote, not only what the screen shows. EEW entries are compared as a set of source
        // tags, which ignores order and repeats.
        val cache = QuakeApp.store.loadQuakeCache()
        assertEquals(5, cache.cencList.size)
        assertEquals(6, cache.usgsList.size)
        assertEquals(setOf("CENC-EEW", "SC-EEW", "FJ-EEW"), cache.eewList.map { it.sourceTag }.toSet())
        compose.onNodeWithText("Xinjiang Hotan Yutian").assertExists()
        compose.onNodeWithText("x2 Chengdu").assertExists() // refresh done

        // Adds one quake tagged only for the cenc feed to the server's list, so a refresh should
        // raise the cached CENC count from 5 to 6.
        val added = """{"id": "cenc-qinghai-1", "feeds": ["cenc"], "minutesAgo": 2, "place": "Qinghai Haixi Golmud", "latitude": 36.4, "longitude": 94.9, "magnitude": 4.1}"""
        StubServer.store.quakes = StubServer.store.quakes + JsonParser.parseString(added).asJsonObject
        compose.onNodeWithText("j").performClick() // the hero card's refresh row
        // The refresh runs asynchronously, so the test waits for the new place to appear before
        // reading the cache.
        compose.waitFor { compose.onAllNodesWithText("Qinghai Haixi Golmud").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(6, QuakeApp.store.loadQuakeCache().cencList.size)
    }

    @Test
    fun e3_feedShowsImpactOnTheAnchorAndFilters() {
        QuakeApp.launch(compose)
        // Any node containing " km · Δ" proves that at least one feed row shows its impact line
        // for the anchor city.
        compose.onAllNodesWithText(" km · Δ", substring = true).fetchSemanticsNodes().let { assertTrue(it.isNotEmpty()) }
        compose.onNodeWithText("E0 6").performClick() // USGS only
        // After filtering, a CENC place is gone while a USGS place remains.
        compose.onNodeWithText("Xinjiang Hotan Yutian").assertDoesNotExist()
        compose.onNodeWithText("45 km E of Miyako, Japan").assertExists()
    }

    @Test
    fun e4_earlyWarningBannerOpensItsEvent() {
        QuakeApp.launch(compose)
        // Several nodes may contain "t0 "; the first is tapped.
        compose.onAllNodesWithText("t0 ", substring = true)[0].performClick()
        compose.onNodeWithText("i0").assertExists()
        compose.onNodeWithText("$LUSHAN (", substring = true).assertExists() // "place (CENC-EEW)"
    }

    @Test
    fun e5_anchorCityPickerMakesTheChosenCityPrimary() {
        QuakeApp.launch(compose)
        compose.onNodeWithText("G").performClick() // the anchor chip opens the picker
        compose.onNodeWithText("F").performClick() // Beijing
        // single fails on zero or several primary cities, so this also checks that picking a city
        // leaves exactly one primary.
        assertEquals("beijing", QuakeApp.store.loadWatchedCities().single { it.isPrimary }.cityKey)
        compose.onNodeWithText("x2 Beijing").assertExists()
    }

    @Test
    fun e6_sourceStripOpensTheNoticeAndTheDisclaimerShows() {
        QuakeApp.launch(compose)
        compose.onNodeWithText("R0").performClick()
        compose.waitForIdle()
        // The notice is a DialogX MessageDialog, so it is found through DialogX's running-dialog
        // list rather than through Compose nodes.
        assertTrue(BaseDialog.getRunningDialogList().any { it is MessageDialog })
        // The disclaimer sits in a lazy list under the key "disclaimer", so the list is scrolled
        // to that key before its text is looked for.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("disclaimer")
        compose.onNodeWithText("f3").assertExists()
    }

    @Test
    fun e7_aFeedCardOpensTheDetailWithItsCityImpactsAndBackReturns() {
        QuakeApp.launch(compose)
        compose.onNodeWithText("45 km E of Miyako, Japan").performClick()
        compose.onNodeWithText("i0").assertExists()
        compose.onNodeWithText("· G", substring = true).assertExists() // impact on Chengdu
        compose.onNodeWithText("Export text report").assertExists()
        // Back removes the detail, and the Monitor tab text is shown again.
        compose.onNodeWithContentDescription("b").performClick()
        compose.onNodeWithText("i0").assertDoesNotExist()
        compose.onNodeWithText("Monitor").assertExists()
    }
}
