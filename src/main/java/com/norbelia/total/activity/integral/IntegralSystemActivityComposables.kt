/*
 * Supplies Compose icons and labels for the points system screen, mostly colored from the Material
 * 3 colorScheme. Plain icons wrap a single Icon in a centering Box. The RowScope functions emit
 * their content straight into the caller's Row, so that Row's arrangement and alignment apply.
 * None keep state.
 */
package com.norbelia.total.activity.integral

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

@Composable
fun renderWalletIcon() {
    // The Box contributes no size. If the caller forces a minimum size larger than 24dp, the icon
    // is centered within it.
    Box(contentAlignment = Alignment.Center) {
        // The tint is a fixed ARGB literal rather than a theme color, so unlike the other icons
        // here it stays the same under light and dark schemes.
        Icon(
            imageVector = Icons.Filled.AccountBalanceWallet,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color(0xFF2E7D32)
        )
    }
}

@Composable
fun RowScope.renderPointsDetailsText() {
    Text(
        text = stringResource(R.string.points_details),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 12.sp
    )
}

@Composable
fun RowScope.renderEarnPointsText() {
    Text(
        stringResource(R.string.earn_points),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun renderSunnyIcon() {
    Box(contentAlignment = Alignment.Center) {
        Icon(
            imageVector = Icons.Filled.WbSunny,   // 太阳图标
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}

@Composable
fun renderStarsIcon() {
    Box(contentAlignment = Alignment.Center) {
        // Tinted with onPrimary, the color the Material 3 theme defines for content drawn on
        // primary-colored backgrounds.
        Icon(
            imageVector = Icons.Filled.Stars,   // 星星图标
            contentDescription = null,
            modifier = Modifier.size(26.dp),
            tint = MaterialTheme.colorScheme.onPrimary
        )
    }
}

@Composable
fun renderIntegralSystemBackIcon() {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack, // 返回图标
        contentDescription = "Back",  // 无障碍描述
        tint = MaterialTheme.colorScheme.onSurface  // 图标颜色
    )
}

@Composable
fun RowScope.renderTextToSpeechRow() {
    // The icon, the 4dp spacer and the text are three separate children of the caller's Row rather
    // than a nested Row. The caller's vertical alignment therefore decides how the 14dp icon lines
    // up with the 12sp text.
    Icon(
        imageVector = Icons.Filled.Mic,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = MaterialTheme.colorScheme.primary
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
        text = stringResource(R.string.text_to_speech),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 12.sp
    )
}
