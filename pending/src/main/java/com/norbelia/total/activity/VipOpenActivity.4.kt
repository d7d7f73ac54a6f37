/*
 * Builds the Compose pieces of a VIP purchase screen: a two-column grid of plan cards, a clickable
 * upgrade callout card, and a row pairing a channel icon with its label. OmniPackageSelector sorts
 * the plans and passes each one to PackageCard, which styles itself from a selected flag. A tap
 * reports only the plan's level through onSelect, so the caller owns the selected level and must
 * pass the new value back in before the highlight moves. Both card composables derive an accent
 * color from the theme's primary color and its dark flag, so their colors follow the theme on
 * recomposition.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.bean.OmniPlanItem
import com.norbelia.total.bean.OmniVipInfoResponse
import com.norbelia.total.ui.getAccessibleAccentColor
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt injects this activity's dependencies, which requires it to extend the Hilt_VipOpenActivity
 * base class named here.
 */
@AndroidEntryPoint
class VipOpenActivity : Hilt_VipOpenActivity() {

    /**
     * Selection is matched by level alone, so two plans that share a level would both appear
     * selected and report the same value when tapped.
     */
    @Composable
    private fun OmniPackageSelector(
        title: String,
        plans: List<OmniPlanItem>,
        selectedLevel: Int,
        onSelect: (Int) -> Unit,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A title that is empty or only whitespace skips the heading, along with its bottom
            // padding.
            if (title.isNotBlank()) {
                Text(
                    text = title,
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(start = 2.dp, bottom = 8.dp),
                )
            }

            // Plans are shown two per row, highest level first
            val sortedPlans = plans.sortedByDescending { it.level }
            // For example, plans with levels 1 to 5 form the rows [5, 4], [3, 2] and [1]. An empty
            // list draws no rows.
            sortedPlans.chunked(2).forEachIndexed { rowIndex, rowPlans ->
                if (rowIndex > 0) {
                    // The gap goes only between rows, never above the first one.
                    Spacer(Modifier.height(10.dp))
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // chunked never produces an empty chunk, so index 0 always exists.
                    val plan1 = rowPlans[0]
                    PackageCard(
                        modifier = Modifier.weight(1f),
                        name = plan1.name,
                        price = plan1.price,
                        selected = selectedLevel == plan1.level,
                        badge = plan1.badge?.takeIf { it.isNotBlank() },
                        onClick = { onSelect(plan1.level) },
                    )

                    // This gap is added even when the row holds a single card, so a lone card
                    // stays as wide as the cards in full rows.
                    Spacer(Modifier.width(10.dp))

                    if (rowPlans.size > 1) {
                        val plan2 = rowPlans[1]
                        PackageCard(
                            modifier = Modifier.weight(1f),
                            name = plan2.name,
                            price = plan2.price,
                            selected = selectedLevel == plan2.level,
                            badge = plan2.badge?.takeIf { it.isNotBlank() },
                            onClick = { onSelect(plan2.level) },
                        )
                    } else {
                        // The weighted empty spacer takes the second column's share, keeping a
                        // lone card at half width instead of stretching it across the row.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }

    @Composable
    private fun OmniUpgradeCalloutCard(response: OmniVipInfoResponse, onClick: () -> Unit) {
        val isDark = !MaterialTheme.colors.isLight
        // The same accent color feeds both the border here and OmniUpgradeCalloutCard2.
        val accentColor = getAccessibleAccentColor(MaterialTheme.colors.primary, isDark)
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(14.dp),
            backgroundColor = MaterialTheme.colors.primary.copy(alpha = if (isDark) 0.16f else 0.08f),
            border = BorderStroke(1.dp, accentColor.copy(alpha = 0.45f)),
            elevation = 0.dp,
        ) {
            OmniUpgradeCalloutCard2(accentColor, response)
        }

    }

    @Composable
    fun channelCardRow(icon: Int, text: String, selected: Boolean){
        Row(modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(icon), text, modifier = Modifier.size(24.dp))
            Spacer(Modifier.width(8.dp))
            Text(
                text,
                color = MaterialTheme.colors.onSurface,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }

    @Composable
    private fun PackageCard(
        modifier: Modifier = Modifier,
        name: String,
        price: Double,
        selected: Boolean,
        badge: String?,
        onClick: () -> Unit
    ) {
        val isDark = !MaterialTheme.colors.isLight
        val accentColor = getAccessibleAccentColor(MaterialTheme.colors.primary, isDark)

        Card(
            modifier = modifier
                .height(100.dp)
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(14.dp),
            backgroundColor = if (selected)
                MaterialTheme.colors.primary.copy(alpha = if (isDark) 0.22f else 0.12f)
            else MaterialTheme.colors.surface,
            border = BorderStroke(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) accentColor else MaterialTheme.colors.onSurface.copy(alpha = 0.08f)
            ),
            elevation = if (selected) 2.dp else 0.dp
        ) {
            PackageCard2(badge, accentColor, selected, name, price)
        }
    }
}
