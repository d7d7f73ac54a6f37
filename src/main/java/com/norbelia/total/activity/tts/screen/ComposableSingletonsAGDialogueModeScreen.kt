/*
 * Holds the dialogue-mode screen's fixed button labels and small icons as top-level composable
 * lambdas, so each one is built once and the same instance is passed into slots on every
 * recomposition. Values typed RowScope.() -> Unit match Material 3 button content slots, which lay
 * their children out in a row. The plain () -> Unit values suit icon buttons and other unscoped
 * slots. Every string comes from stringResource at composition time, so the text follows the
 * current configuration and no state is kept here.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

internal val confirmLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_common_confirm))
}

internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_common_cancel))
}

internal val pauseLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.ag_tts_dialogue_pause_label))
}

/**
 * Takes its color and weight from the same calls addLineLabel uses, so these two action labels
 * look alike.
 */
internal val openTimbreLibLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_tts_dialogue_open_timbre_lib), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
}

internal val confirmModifyLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_tts_dialogue_confirm_modify))
}

/**
 * Shows the same string as cancelLabel, but it is a separate value, so a change to one does not
 * carry over to the other.
 */
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_common_cancel))
}

/**
 * The move and copy icons share an 18.dp size, below the Material icon default of 24.dp, which
 * keeps them compact beside each line. Resizing only one of them makes the row uneven.
 */
internal val moveUpIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ArrowUpward, contentDescription = stringResource(R.string.ag_common_move_up), modifier = Modifier.size(18.dp))
}

internal val moveDownIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ArrowDownward, contentDescription = stringResource(R.string.ag_common_move_down), modifier = Modifier.size(18.dp))
}

internal val copyIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = stringResource(R.string.ag_common_copy), modifier = Modifier.size(18.dp))
}

/**
 * Unlike the other line icons, the delete icon takes its tint from Color.Gray instead of the
 * inherited content color.
 */
internal val deleteIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Delete, contentDescription = stringResource(R.string.ag_common_delete), modifier = Modifier.size(18.dp), tint = Color.Gray)
}

internal val listenLineLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_tts_dialogue_listen_line), fontSize = 12.sp)
}

/**
 * The button row holds three children. The icon has a null contentDescription, so accessibility
 * services skip it and announce only the text that follows the 4.dp gap.
 */
internal val addLineLabel: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Add, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    Spacer(modifier = Modifier.width(4.dp))
    Text(text = stringResource(R.string.ag_tts_dialogue_add_line), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
}

internal val dialogueShareIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Share, contentDescription = stringResource(R.string.ag_common_share), tint = MaterialTheme.colorScheme.primary)
}
