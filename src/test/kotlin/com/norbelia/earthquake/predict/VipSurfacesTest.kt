package com.norbelia.earthquake.predict

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import com.norbelia.stubserver.StubServer
import com.norbelia.total.R
import com.norbelia.total.activity.AGInviteActivity
import com.norbelia.total.activity.VipOpenActivity
import com.norbelia.total.utils.AGTrialQuotaManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * E20 from the app's start, unpaid: the export buttons carry their 500-point cost tag, a trial left
 * shows one banner, the top bar's VIP item and the VIP capsule open the VIP page and the Guard
 * tab's invite card the invite page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class VipSurfacesTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After
    fun stop() = AppStart.stop()

    @Test
    fun e20_unpaidShowsCostTagsAndTheVipAndInviteEntriesOpenTheirPages() {
        val main = QuakeApp.launch(compose)
        StubServer.store.apps.forEach { StubServer.store.trialTotal[it.get("app_key").asString] = 2 }
        AGTrialQuotaManager.resetAndPrefetch() // as a sign-in does
        compose.waitFor { AGTrialQuotaManager.cachedSnapshot?.remainingCount == 2 }
        QuakeApp.tab(compose, "Seismograph")
        compose.onNodeWithText("n1 500").assertExists()
        assertEquals(1, compose.onAllNodesWithText("I2 2").fetchSemanticsNodes().size) // one trial banner
        shadowOf(main).clickMenuItem(R.id.ag_menu_main_vip)
        assertEquals(VipOpenActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        compose.onNodeWithText("N2").performClick() // the VIP capsule over the tabs
        assertEquals(VipOpenActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        QuakeApp.tab(compose, "Guard & Drill")
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("invite")
        compose.onNodeWithText("T0").performClick()
        assertEquals(AGInviteActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }
}
