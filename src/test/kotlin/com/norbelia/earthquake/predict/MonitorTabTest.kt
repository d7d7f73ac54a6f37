package com.norbelia.earthquake.predict

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.norbelia.earthquake.predict.data.QuakeStore
import com.norbelia.earthquake.predict.model.EewBannerInfo
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.QuakeSource
import com.norbelia.earthquake.predict.ui.screens.MonitorTabScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** E3-E6 on the Monitor tab, with the watched cities kept in QuakeStore as the tab host keeps them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class MonitorTabTest {
    private val rule = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterComposeHost()).around(rule)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val now = System.currentTimeMillis()
    private val cenc = QuakeEvent("cenc_1", "1", QuakeSource.CENC, "Sichuan Lushan", 6.1, 10.0, 30.3, 103.0, "2026-12-16 10:00:00", "", now - 60_000, 7.0, true)
    private val usgs = QuakeEvent("usgs_2", "2", QuakeSource.USGS, "Off Honshu, Japan", 5.2, 30.0, 38.0, 142.0, "2026-12-16 09:00:00", "", now - 3_600_000, 4.0, true)
    private val eew = EewBannerInfo("e1", "CENC-EEW", "Sichuan Luding", 4.8, 12.0, 6.0, 29.6, 102.1, "2026-12-16 10:05:00", "2026-12-16 10:05:30", 2)
    private val opened = mutableListOf<QuakeEvent>()
    private lateinit var store: QuakeStore

    @Before
    fun show() {
        DialogX.init(context)
        store = QuakeStore(context)
        val cities = mutableStateOf(store.loadWatchedCities())
        rule.setContent {
            MonitorTabScreen(
                cencEvents = listOf(cenc),
                usgsEvents = listOf(usgs),
                eewItems = listOf(eew),
                watchedCities = cities.value,
                primaryCityName = "Chengdu",
                isRefreshing = false,
                onRetry = {},
                onOpenInfoCard = { opened += it },
                onPrimaryCityChange = { cities.value = store.setPrimaryCity(it) },
                onOpenWarningRules = {}
            )
        }
    }

    @Test
    fun e3_feedShowsEachEventWithItsImpactOnTheAnchorAndFilters() {
        rule.onNodeWithText("Sichuan Lushan").assertExists()
        rule.onNodeWithText("Off Honshu, Japan").assertExists()
        rule.onNodeWithText("107 km").assertExists() // nearest event tile
        rule.onNodeWithText("107 km · Δ", substring = true).assertExists() // Lushan's impact on Chengdu
        rule.onNodeWithText("g1 2").assertExists() // two strong quakes in 24 h
        rule.onNodeWithText("E0 1").performClick() // USGS only
        rule.onNodeWithText("Sichuan Lushan").assertDoesNotExist()
        rule.onNodeWithText("Off Honshu, Japan").performClick()
        assertEquals(listOf("usgs_2"), opened.map { it.id })
    }

    @Test
    fun e4_earlyWarningBannerOpensItsEvent() {
        rule.onNodeWithText("t0 CENC-EEW").performClick()
        val event = opened.single()
        assertEquals(QuakeSource.EEW, event.source)
        assertEquals("Sichuan Luding (CENC-EEW)", event.location)
        assertEquals(4.8, event.magnitude, 0.0)
    }

    @Test
    fun e5_anchorCityPickerMakesTheChosenCityPrimary() {
        rule.onNodeWithText("G").performClick() // the anchor chip opens the picker
        rule.onNodeWithText("F").performClick() // Beijing
        val primary = store.loadWatchedCities().single { it.isPrimary }
        assertEquals("beijing", primary.cityKey)
        assertEquals(3.5, primary.alertMinMag, 0.0) // keeps the replaced primary's rule
        rule.onNodeWithText("F").assertExists()
        rule.onNodeWithText("G").assertDoesNotExist()
    }

    @Test
    fun e6_sourceStripOpensTheNoticeAndTheDisclaimerShows() {
        rule.onNodeWithText("f3").assertExists()
        rule.onNodeWithText("R0").performClick()
        rule.waitForIdle()
        assertTrue(BaseDialog.getRunningDialogList().any { it is MessageDialog })
    }
}
