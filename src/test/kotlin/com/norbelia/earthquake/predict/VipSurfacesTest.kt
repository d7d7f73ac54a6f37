package com.norbelia.earthquake.predict

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.norbelia.earthquake.predict.model.SeismographStatus
import com.norbelia.earthquake.predict.ui.components.InviteVipBannerCard
import com.norbelia.earthquake.predict.ui.components.VipTopBarCapsule
import com.norbelia.earthquake.predict.ui.screens.SeismographTabScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** E20: the trial banner and cost tag follow the VIP state; the VIP pill and invite card hand on their taps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class VipSurfacesTest {
    private val rule = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterComposeHost()).around(rule)

    @Test
    fun e20_trialBannerAndCostTagShowOnlyWithoutVip() {
        val isVip = mutableStateOf(false)
        val taps = mutableListOf<String>()
        rule.setContent {
            Column {
                VipTopBarCapsule(isLifetimeVip = false, hidden = isVip.value, onClick = { taps += "vip" })
                InviteVipBannerCard(onClick = { taps += "invite" })
                SeismographTabScreen(SeismographStatus(), emptyList(), emptyList(), isVip.value, 3, null, {}, {}, {}, {}, { taps += "export" }, {})
            }
        }
        rule.onNodeWithText("I2 3").assertExists()
        rule.onNodeWithText("n1 500").assertExists()
        rule.onNodeWithText("N2").performClick()
        rule.onNodeWithText("T0").performClick()
        rule.onNodeWithText("d2").performClick()
        assertEquals(listOf("vip", "invite", "export"), taps)

        isVip.value = true
        rule.onNodeWithText("I2 3").assertDoesNotExist()
        rule.onNodeWithText("n1 500").assertDoesNotExist()
        rule.onNodeWithText("N2").assertDoesNotExist()
    }
}
