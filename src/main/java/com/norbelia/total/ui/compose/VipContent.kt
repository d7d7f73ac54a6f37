/*
 * Slot composables for VIP screens: two 13sp RowScope text labels and two empty slots that draw
 * nothing.
 */
package com.norbelia.total.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TabIndicatorScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norbelia.total.R

@Composable
fun vipPlaceholderContent() {
}

@Composable
fun RowScope.vipWechatBindText() {
    // The gift emoji is added here in code rather than stored in the string resource.
    Text(
        text = "🎁 ${stringResource(R.string.wechat_mp_bind_and_free_unlock)}",
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}

@Composable
fun RowScope.vipPaywallCtaText() {
    // This label is bold, unlike the medium-weight bind label.
    Text(
        text = stringResource(R.string.ag_vip_omni_paywall_cta),
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * This composable is empty, so no tab indicator is drawn.
 */
@Composable
fun TabIndicatorScope.vipTabIndicatorContent() {
}
