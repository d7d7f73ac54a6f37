/*
 * Supplies small, stateless Compose pieces for the VIP exchange screen: scope labels, a VIP badge
 * image, an insufficient-points label, a title, a back icon and the icon that opens the VIP page.
 * Each function reads only string and image resources plus the Material 3 theme, so callers may
 * place them in any order and recompose them freely.
 */
package com.norbelia.total.activity.integral

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

@Composable
fun renderOmniScopeText() {
    // The crown emoji is joined in front of the localized text, so it shows in every language and
    // is not part of the translated string.
    Text(
        "👑 " + stringResource(R.string.ag_vip_scope_omni)
    )
}

@Composable
fun renderAppScopeText() {
    Text(stringResource(R.string.ag_vip_scope_app))
}

@Composable
fun renderVipImage() {
    Image(
        painterResource(R.mipmap.vip),
        contentDescription = null,
        modifier = Modifier.size(44.dp)
    )
}

@Composable
fun renderPointsInsufficientText() {
    // softWrap false with maxLines 1 keeps the label on a single line, and text too long for the
    // available width is cut off rather than wrapped.
    Text(
        stringResource(R.string.ag_exchange_points_insufficient),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        softWrap = false,
        maxLines = 1
    )
}

@Composable
fun renderExchangeMemberText() {
    Text(
        stringResource(R.string.integral_exchange_member),
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun renderExchangeVipBackIcon() {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurface
    )
}

@Composable
fun renderOpenVipIcon() {
    Icon(
        imageVector = Icons.Filled.Star,
        contentDescription = stringResource(R.string.open_vip),
        tint = MaterialTheme.colorScheme.onSurface
    )
}
