/*
 * Drives the running app's UI in Robolectric: QuakeApp.launch starts it before each test,
 * QuakeApp.tab switches to "Guard & Drill", and AppStart.stop tears it down after each test. Each
 * test taps or sets nodes through the compose rule and then checks the effect in QuakeStore or in
 * Robolectric shadows for toasts, the camera torch and the tone generator. The class qualifier
 * gives a very tall screen so the tab's content is composed without scrolling. The scroll test
 * overrides it with a shorter screen so the drill card can leave both the screen and the
 * composition.
 */
package com.norbelia.earthquake.predict

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.ToneGenerator
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ApplicationProvider
import com.norbelia.earthquake.predict.data.QuakeStore
import com.norbelia.earthquake.predict.util.SafetyAudioTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator

/**
 * E10-E12, E18, E19 from the app's start: the start-up sync alerts the watched city that a synced
 * quake meets the rule of, and the Guard & Drill tab keeps the cities, rules and kit in QuakeStore.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class GuardDrillTabTest {
    /**
     * The empty rule launches no activity itself; it reaches the compositions of the app that
     * QuakeApp.launch starts and supplies the main clock that the drill tests drive.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each read returns QuakeApp.store as it is at that moment, the store of the app
     * launched in show().
     */
    private val store get() = QuakeApp.store

    @Before
    fun show() {
        // Clears tones recorded by earlier tests, so e18's getPlayedTones().last() can only see
        // tones from this test.
        ShadowToneGenerator.reset()
        QuakeApp.launch(rule)
        QuakeApp.tab(rule, "Guard & Drill")
    }

    @After
    fun stop() = AppStart.stop()

    /**
     * The alert toast is raised during the launch in show(), so this test only reads the latest
     * toast and checks its prefix, not its whole text.
     */
    @Test
    fun e12_aSyncedQuakeMeetingTheWatchedCityRuleIsAlerted() {
        // Lushan M5.1, about 100 km from Chengdu: within its 500 km and over its M3.5.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("J1 ${QuakeApp.LUSHAN} 5.1"))
    }

    @Test
    fun e10_addSetPrimaryAndRemoveWatchedCities() {
        rule.onNodeWithText("F").performClick() // Beijing's chip
        // Chengdu is already watched at start, and the added city is appended after it, so the
        // stored order is part of the check.
        assertEquals(listOf("chengdu", "beijing"), store.loadWatchedCities().map { it.cityKey })
        rule.onAllNodesWithContentDescription("k")[1].performClick() // star on Beijing
        // single { isPrimary } also fails if more or fewer than one city is primary.
        assertEquals("beijing", store.loadWatchedCities().single { it.isPrimary }.cityKey)
        rule.onAllNodesWithContentDescription("h")[0].performClick() // bin on Chengdu
        // Removing the primary Chengdu leaves Beijing, and the next assertion shows it becomes
        // primary.
        assertEquals(listOf("beijing"), store.loadWatchedCities().map { it.cityKey })
        assertTrue(store.loadWatchedCities().single().isPrimary)
        // The last city stays: its bin is disabled, and the store keeps it too.
        rule.onAllNodesWithContentDescription("h")[0].performClick()
        // removeWatchedCity returns the list the store holds after the call.
        assertEquals(1, store.removeWatchedCity("beijing").size)
    }

    @Test
    fun e11_alertRuleSlidersAreStoredPerCityWithinTheirRanges() {
        rule.onNodeWithText("C1 \u00b7 G").performClick() // opens Chengdu's rule
        // Sliders are found through their SetProgress action; by the assertions below, the first
        // sets the minimum magnitude and the second sets the radius.
        val sliders = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        // The SetProgress lambda receives the slider's setter, and calling it with 6.5f moves the
        // slider as a drag would.
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(6.5f) }
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(1200f) }
        // single() holds because Chengdu is the only watched city in this test.
        val chengdu = store.loadWatchedCities().single()
        assertEquals(6.5, chengdu.alertMinMag, 0.0)
        assertEquals(1200, chengdu.alertRadiusKm)
        // The rule's summary text has to show the new values as well as the store holding them.
        rule.onNodeWithText("P0 6.5 1200").assertExists()
        // The store clamps what it is given to 2.0-7.0 and 100-1500 km.
        val clamped = store.updateCityAlert("chengdu", 1.5, 2000).single()
        // Worked: 1.5 is raised to the 2.0 floor, and 2000 km is cut to the 1500 km ceiling.
        assertEquals(2.0, clamped.alertMinMag, 0.0)
        assertEquals(1500, clamped.alertRadiusKm)
    }

    @Test
    fun e18_drillSoundsTheAlarmAndTheTorchGoesOffWhenTheTabCloses() {
        // Registers a Robolectric camera "0" that reports a flash, so the Flashlight button has a
        // torch to switch on.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        val cameraManager = context.getSystemService(CameraManager::class.java)
        shadowOf(cameraManager).addCamera("0", characteristics)

        rule.onNodeWithText("Flashlight").performClick()
        assertTrue(shadowOf(cameraManager).getTorchMode("0"))

        // With autoAdvance off, the drill's timeline moves only through advanceTimeBy, so after
        // exactly 2 s the alarm tone must already be playing.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Start drill").performClick()
        rule.mainClock.advanceTimeBy(2_000)
        assertEquals(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, ShadowToneGenerator.getPlayedTones().last().type())
        rule.onNodeWithText("Stop drill").assertExists()

        // Clock advance is turned back on before the tab switch, so the switch can settle and
        // dispose the tab, which has to turn the torch off.
        rule.mainClock.autoAdvance = true
        QuakeApp.tab(rule, "Monitor")
        assertFalse(shadowOf(cameraManager).getTorchMode("0"))
    }

    @Test
    @Config(qualifiers = "w411dp-h1000dp")
    fun e18_drillAlarmStopsWhenTheCardIsScrolledAway() {
        listOf("F", "R", "a0", "H", "N", "P").forEach { rule.onNodeWithText(it).performClick() } // six more cities above the drill
        // Scrolling by key needs the lazy list to give the drill card the key "drill".
        rule.onNode(hasScrollToKeyAction()).performScrollToKey("drill")
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Start drill").performClick()
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0) // back to the top, long before the S wave (23 s)
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Stop drill").assertDoesNotExist() // the card has left the screen and the composition
        // Reads the private alarmTone field of the SafetyAudioTools object by reflection; null
        // means no alarm tone is held once the card has left the composition.
        assertNull(SafetyAudioTools::class.java.getDeclaredField("alarmTone").apply { isAccessible = true }.get(SafetyAudioTools))
    }

    @Test
    fun e19_kitTicksAreKept() {
        rule.onNodeWithText("Drinking water").performClick()
        rule.onNodeWithText("Whistle").performClick()
        // A new QuakeStore reads the ticks, so they are kept beyond the app's store instance,
        // under keys that differ from the labels.
        assertEquals(setOf("water", "whistle"), QuakeStore(context).getCheckedEmergencyKeys())
        // The heading counts ticked items out of all items: 2 of 8 here.
        rule.onNodeWithText("Emergency kit (2/8)").assertExists()
        // A second tap on the same item clears its tick.
        rule.onNodeWithText("Whistle").performClick()
        assertEquals(setOf("water"), QuakeStore(context).getCheckedEmergencyKeys())
    }
}
