/*
 * Stateless composables that draw the icons and labels of an AI text-optimising panel: cancel,
 * clear, stop, copy and apply controls, a login hint and a default prompt. Strings and theme
 * colours are read at each composition. The RowScope variants are for use inside a button's row
 * content only.
 */
package com.norbelia.total.utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

/**
 * With no explicit size, the icon uses Material's default 24dp. The onSurfaceVariant tint keeps it
 * low-contrast.
 */
@Composable
internal fun AiTextCancelIcon(): Unit =
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.ui_cancel),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )

/**
 * The 11sp text with padding reads as a small hint under other content, not as a control.
 */
@Composable
internal fun AiTextLoginHintText(): Unit =
    Text(
        text = stringResource(R.string.login_to_check_integral),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 11.sp
    )

@Composable
internal fun AiTextDefaultPromptText(): Unit =
    Text(
        text = stringResource(R.string.ai_optimize_default_prompt),
        fontSize = 14.sp
    )

/**
 * No tint is passed, so the icon follows the surrounding LocalContentColor.
 */
@Composable
internal fun AiTextClearIcon(): Unit =
    Icon(
        imageVector = Icons.Filled.Clear,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )

@Composable
internal fun RowScope.AiTextStopButtonContent() {
    // The description is null because the adjacent Text already names the action for accessibility
    // services.
    Icon(
        imageVector = Icons.Filled.Stop,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    // A 4dp gap between the 16dp icon and the 13sp label.
    Spacer(Modifier.width(4.dp))
    Text(
        text = stringResource(R.string.ai_optimize_stop),
        fontSize = 13.sp
    )
}

/**
 * This shares its description string with AiTextCopyButtonContent, so the icon and the button
 * announce the same action.
 */
@Composable
internal fun AiTextCopyIcon(): Unit =
    Icon(
        imageVector = Icons.Filled.ContentCopy,
        contentDescription = stringResource(R.string.ai_optimize_copy_btn),
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.primary
    )

/**
 * No colour is given, so the label inherits the enclosing button's content colour.
 */
@Composable
internal fun RowScope.AiTextApplyButtonContent(): Unit =
    Text(
        text = stringResource(R.string.ai_optimize_apply),
        fontSize = 14.sp
    )

@Composable
internal fun RowScope.AiTextCopyButtonContent(): Unit =
    Text(
        text = stringResource(R.string.ai_optimize_copy_btn),
        fontSize = 14.sp
    )
