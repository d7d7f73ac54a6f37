/*
 * Supplies reusable pieces of the my-account screen: three section headers meant to sit inside
 * lazy list items, a login label and the scan entry icon. Headers differ only in the string passed
 * to AccountSectionHeader, and every visible text is resolved during composition.
 */
package com.norbelia.total.activity.ui.screen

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

import com.norbelia.total.R

/**
 * Composable content used by the my-account screen.
 */
@Composable
fun renderVipSectionHeader(it: LazyItemScope) {
    // The header is built only from the resolved string; the lazy item scope passed in is not
    // read.
    AccountSectionHeader(stringResource(R.string.account_section_vip))
}

@Composable
fun renderServicesSectionHeader(it: LazyItemScope) {
    AccountSectionHeader(stringResource(R.string.account_section_services))
}

@Composable
fun renderSystemSectionHeader(it: LazyItemScope) {
    AccountSectionHeader(stringResource(R.string.account_section_system))
}

@Composable
fun renderLoginLabel() {
    // Drawn in the theme's primary color, bold and titleMedium, with 16dp horizontal and 8dp
    // vertical padding around the text.
    Text(
        text = stringResource(R.string.login),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
fun renderScanEntryIcon() {
    // The drawable is tinted with onSurface at a fixed 22dp square, and the scan entry title
    // doubles as the accessibility description.
    Icon(
        painter = painterResource(R.drawable.ic_scan_white),
        contentDescription = stringResource(R.string.ag_scan_entry_title),
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onSurface,
    )
}
