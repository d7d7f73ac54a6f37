/*
 * Private composable helpers that each draw one piece of a real-name verification screen: icons,
 * field labels and hints, button captions, and a privacy note. All visible text comes from string
 * resources, so it follows the device's current locale. None of them take parameters or hold
 * state; a caller places them inside its own fields, buttons and layouts. The RowScope and
 * ColumnScope receivers only limit where they can be called, since the bodies use no
 * scope-specific modifiers. Every icon passes a null contentDescription, so screen readers treat
 * it as decorative.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

/**
 * With no size or tint given, the icon uses Material3's default 24dp size and the
 * LocalContentColor of whatever field or row hosts it.
 */
@Composable
private fun renderPersonIcon() {
    Icon(
        imageVector = Icons.Filled.Person,
        contentDescription = null,
    )
}

@Composable
private fun renderNameLabelText() {
    Text(text = stringResource(id = R.string.ag_real_name_label_name))
}

@Composable
private fun renderNameHintText() {
    Text(text = stringResource(id = R.string.ag_real_name_hint_name))
}

@Composable
private fun renderBadgeIcon() {
    Icon(
        imageVector = Icons.Filled.Badge,
        contentDescription = null,
    )
}

/**
 * The fixed 16dp size and onSurfaceVariant tint make this icon smaller and more muted than the
 * others, and it ignores the surrounding content colour.
 */
@Composable
private fun renderCloseIcon() {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun renderIdNumberLabelText() {
    Text(text = stringResource(id = R.string.ag_real_name_label_id_number))
}

@Composable
private fun renderIdNumberHintText() {
    Text(text = stringResource(id = R.string.ag_real_name_hint_id_number))
}

@Composable
private fun renderInvalidNameText() {
    Text(text = stringResource(id = R.string.ag_real_name_invalid_name))
}

/**
 * Shows the same string, colour and style as renderNotNowExitButtonText and
 * renderNotNowExitFooterText, so a visual change to one will not reach the other two.
 */
@Composable
private fun RowScope.renderNotNowExitDialogText() {
    Text(
        text = stringResource(id = R.string.ag_real_name_not_now_exit),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyLarge,
    )
}

/**
 * Only the weight is set, so colour and size come from the enclosing content, such as a button's
 * content colour.
 */
@Composable
private fun RowScope.renderLoginText() {
    Text(
        text = stringResource(id = R.string.login),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun ColumnScope.renderVerifiedPrivacyNote() {
    // fillMaxWidth bounds the row, so a long note wraps instead of running past the edge; the 14dp
    // padding applies on every side inside that width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The row centres a 20dp box (2dp top padding plus the 18dp icon). That places the icon
        // 1dp below the row's centre line, lining it up with the text's first line.
        Icon(
            imageVector = Icons.Filled.Lock,
            contentDescription = null,
            modifier = Modifier
                .padding(top = 2.dp)
                .size(18.dp),
            tint = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(modifier = Modifier.width(10.dp))
        // The 19.sp lineHeight replaces bodyLarge's own line height, keeping a multi-line note
        // compact.
        Text(
            text = stringResource(id = R.string.ag_real_name_verified_privacy_note),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyLarge,
            lineHeight = 19.sp,
        )
    }
}

@Composable
private fun RowScope.renderDoneButtonText() {
    // The 15.sp size overrides the inherited size; the other button captions keep whatever size
    // their container supplies.
    Text(
        text = stringResource(id = R.string.ag_real_name_done_btn),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun RowScope.renderRetryButtonText() {
    Text(
        text = stringResource(id = R.string.ag_real_name_retry_btn),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun RowScope.renderNotNowExitButtonText() {
    Text(
        text = stringResource(id = R.string.ag_real_name_not_now_exit),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyLarge,
    )
}

@Composable
private fun renderPassportChipText() {
    // The padding sits inside the Text and gives it a chip-like inset of 8dp by 3dp. The Text
    // draws no background or border of its own.
    Text(
        text = stringResource(id = R.string.ag_real_name_passport_chip),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
private fun RowScope.renderNotNowExitFooterText() {
    Text(
        text = stringResource(id = R.string.ag_real_name_not_now_exit),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyLarge,
    )
}
