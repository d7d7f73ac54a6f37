/*
 * Stateless composables that draw fixed parts of a profile screen: a scan icon, a muted
 * description, a login label, a QR code icon, a section heading and a vertical gap. Each reads
 * only string and drawable resources and the current theme or content colour, so they keep no
 * state and may be called in any order. Callers must pass a RowScope or LazyItemScope, which they
 * get inside a Row or a lazy list item.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material3.LocalContentColor
import com.norbelia.total.R

@Composable
fun ScanIcon() {
    // The tint comes from LocalContentColor in the material3 package, so the icon
    // takes whatever content colour its enclosing component provides, and the string doubles as
    // its accessibility label.
    Icon(
        painter = painterResource(R.drawable.ic_scan_white),
        contentDescription = stringResource(R.string.ag_scan_title),
        modifier = Modifier.size(22.dp),
        tint = LocalContentColor.current
    )
}

@Composable
fun ProfileDescText(row: RowScope) {
    // onSurfaceVariant at 70% opacity keeps the colour tied to the theme in both light and dark
    // schemes, yet fainter than normal text.
    Text(
        text = stringResource(R.string.ag_scan_profile_desc),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        style = MaterialTheme.typography.bodySmall
    )
}

@Composable
fun LoginText(row: RowScope) {
    Text(stringResource(R.string.login))
}

@Composable
fun QrCodeIcon(row: RowScope) {
    // With a null contentDescription, accessibility services skip this icon. At 20 dp it is
    // slightly smaller than the 22 dp scan icon.
    Icon(
        painter = painterResource(R.drawable.ic_my_qrcode),
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

@Composable
fun ProfileInfoSection(lazy: LazyItemScope) {
    // The 20 dp top padding separates the heading from the item above, and the 8 dp below keeps it
    // close to what it introduces.
    Text(
        text = stringResource(R.string.profile_info_section),
        modifier = Modifier.padding(start = 4.dp, top = 20.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium
    )
}

@Composable
fun SectionSpacer(lazy: LazyItemScope) {
    Spacer(Modifier.height(24.dp))
}
