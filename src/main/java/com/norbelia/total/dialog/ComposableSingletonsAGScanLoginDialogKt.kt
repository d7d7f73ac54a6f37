/*
 * Builds pieces of a scan-login dialog: a status area that shows either a green scanned badge or a
 * waiting hint, and a 15 sp cancel label. The status function takes an AnimatedContentScope, so it
 * is meant to be the content of an AnimatedContent, with the caller passing the scanned flag that
 * picks the branch. Both branches share a 16 dp icon, a 6 dp gap and 13 sp medium-weight text, so
 * swapping one for the other keeps a similar size.
 */
package com.norbelia.total.dialog

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.ui.COLOR_579647

// Shows the "scanned" badge once the code was scanned, otherwise the waiting hint.
@Composable
fun scanLoginStatusContent(scope: AnimatedContentScope, scanned: Boolean) {
    // When scanned is true the badge replaces the hint entirely; the two branches are never shown
    // together.
    if (scanned) {
        // The badge is a pill: COLOR_579647 at 15% alpha behind a 20 dp corner radius, padded 14
        // dp sideways and 6 dp vertically, so the full-strength icon and text in the same color
        // stand out on it.
        Box(
            modifier = Modifier
                .background(
                    color = COLOR_579647.copy(alpha = 0.15f),
                    shape = RoundedCornerShape(20.dp)
                )
                .padding(horizontal = 14.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null contentDescription marks the icon as decorative, so accessibility
                // services read only the text beside it.
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = COLOR_579647
                )
                Spacer(modifier = Modifier.size(6.dp))
                Text(
                    text = stringResource(R.string.ag_scan_scanned_tip),
                    color = COLOR_579647,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    } else {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Color.Unspecified keeps the image's own colors instead of tinting it with the
            // content color.
            Icon(
                painter = painterResource(R.mipmap.wechat),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.Unspecified,
            )
            Spacer(modifier = Modifier.size(6.dp))
            // The hint uses the theme's onSurface color at 85% alpha, so it follows light and dark
            // themes, while the badge uses a fixed color.
            Text(
                text = stringResource(R.string.scan_login_waiting_unified_tip),
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.85f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * Same 15 sp cancel label as in the account QR code dialog, placed in a RowScope for a button's
 * row content.
 */
@Composable
fun scanLoginCancelButtonText(scope: RowScope) {
    Text(
        text = stringResource(R.string.cancel),
        fontSize = 15.sp
    )
}
