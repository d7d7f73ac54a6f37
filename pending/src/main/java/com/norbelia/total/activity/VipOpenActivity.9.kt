/*
 * Builds the Compose pieces of a VIP purchase screen: a two-by-two grid of priced packages, a card
 * showing a privileges message, and a switch between an "app" scope and an "omni" scope. None of
 * these functions keeps its own selection state. Each one draws from the key or scope string it is
 * given and reports taps through a callback, so the caller must store the new value and recompose
 * before the highlight moves. Package prices come from the AdminParams passed in, and the tip line
 * above the grid changes with the selected key.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.utils.AGStringUtils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VipOpenActivity : Hilt_VipOpenActivity() {

    /**
     * Lays the packages out as two rows of two equally weighted cards. A card is marked selected
     * only when selectedKey equals its key, so a key outside 1 to 4 leaves every card unselected.
     */
    @Composable
    private fun VipPackageSelector(
        params: AdminParams,
        selectedKey: Int,
        onSelect: (Int) -> Unit
    ) {
        // The list runs from key 4 down to key 1, and the grid reads it by index. Reordering it
        // moves the cards and changes which one gets the permanent hint.
        val items = listOf(
            Triple(4, stringResource(R.string.radio_vip_price_4), params.permanent_price),
            Triple(3, stringResource(R.string.radio_vip_price_3), params.month_price_12),
            Triple(2, stringResource(R.string.radio_vip_price_2), params.month_price_3),
            Triple(1, stringResource(R.string.radio_vip_price_1), params.month_price_1)
        )
        Column(modifier = Modifier.fillMaxWidth()) {
            // The remember keeps one string while key 4 stays selected, rather than calling
            // getRandomStr on every recomposition. Because it sits inside a branch, picking
            // another key drops the stored value, and going back to 4 calls getRandomStr again.
            val tipText = if (selectedKey == 4) {
                remember { AGStringUtils.getRandomStr(this@VipOpenActivity, "vip_pay_tips_") }
            } else {
                stringResource(R.string.vipDaysTips)
            }
            Text(
                text = tipText,
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(start = 2.dp, bottom = 8.dp)
            )
            Row(modifier = Modifier.fillMaxWidth()) {
                // Only this first card, key 4, gets a hint; the other three pass null.
                PackageCard(
                    modifier = Modifier.weight(1f),
                    title = items[0].second,
                    price = items[0].third,
                    selected = selectedKey == items[0].first,
                    hint = stringResource(R.string.permanent_vip),
                    onClick = { onSelect(items[0].first) }
                )
                Spacer(modifier = Modifier.width(10.dp))
                PackageCard(
                    modifier = Modifier.weight(1f),
                    title = items[1].second,
                    price = items[1].third,
                    selected = selectedKey == items[1].first,
                    hint = null,
                    onClick = { onSelect(items[1].first) }
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(modifier = Modifier.fillMaxWidth()) {
                PackageCard(
                    modifier = Modifier.weight(1f),
                    title = items[2].second,
                    price = items[2].third,
                    selected = selectedKey == items[2].first,
                    hint = null,
                    onClick = { onSelect(items[2].first) }
                )
                Spacer(modifier = Modifier.width(10.dp))
                PackageCard(
                    modifier = Modifier.weight(1f),
                    title = items[3].second,
                    price = items[3].third,
                    selected = selectedKey == items[3].first,
                    hint = null,
                    onClick = { onSelect(items[3].first) }
                )
            }
        }
    }

    /**
     * Shows the given message as plain text inside a full-width rounded card, with no formatting
     * or truncation.
     */
    @Composable
    private fun VipPrivilegesCard(
        vipQmsg: String
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            Text(text = vipQmsg)
        }
    }

    @Composable
    private fun VipScopeSwitcher(
        scope: String,
        onScopeChange: (String) -> Unit
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            // Any scope other than exactly "app" counts as omni here, so an unexpected value bolds
            // the second button.
            val isAppScope = scope == "app"
            Row(modifier = Modifier.fillMaxWidth()) {
                // Sends the literal "app" even when that scope is already active; the caller
                // decides whether a repeated tap matters.
                TextButton(onClick = { onScopeChange("app") }) {
                    // Both labels stay on one line and are ellipsized rather than wrapped, which
                    // keeps the two buttons in a single row.
                    Text(
                        text = stringResource(R.string.ag_vip_scope_app),
                        fontSize = 13.sp,
                        fontWeight = if (isAppScope) FontWeight.Bold else FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
                TextButton(onClick = { onScopeChange("omni") }) {
                    Text(
                        text = "\ud83d\udc51 " + stringResource(R.string.ag_vip_scope_omni),
                        fontSize = 13.sp,
                        fontWeight = if (!isAppScope) FontWeight.Bold else FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        }
    }

}
