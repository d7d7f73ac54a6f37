/*
 * Keeps the main text-to-speech screen's static labels, placeholder, banner and toolbar icons as
 * top-level composable lambdas. Each is created once and handed unchanged to its slot on every
 * recomposition. Values with a RowScope receiver match button content slots, and the rest fit
 * titles, icon buttons and text-field placeholders. All text is resolved through stringResource
 * while composing.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

internal val clipboardLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_tts_clipboard))
}

internal val importFileLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_tts_import_file))
}

/**
 * The banner sets its own color, a 10.5.sp size, and 10.dp horizontal and 6.dp vertical padding on
 * top of the typography style. Because fontSize is passed explicitly, it overrides the size given
 * by the style.
 */
internal val disclosureBanner: @Composable () -> Unit = {
    Text(text = stringResource(R.string.ag_tts_ai_disclosure_banner), color = MaterialTheme.colorScheme.onSecondaryContainer, fontSize = 10.5.sp, modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), style = MaterialTheme.typography.labelSmall)
}

internal val singleTextReadLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.ag_tts_single_text_read), fontWeight = FontWeight.Bold)
}

/**
 * The play and stop icons take their tints from different colorScheme calls, so swapping one for
 * the other changes the color as well as the shape.
 */
internal val listenIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = stringResource(R.string.ag_common_listen), tint = MaterialTheme.colorScheme.primary)
}

internal val stopIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.StopCircle, contentDescription = stringResource(R.string.ag_common_stop), tint = MaterialTheme.colorScheme.error)
}

/**
 * Has the same image, description and tint as dialogueShareIcon in the dialogue screen file, but
 * it is a separate value.
 */
internal val shareIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Share, contentDescription = stringResource(R.string.ag_common_share), tint = MaterialTheme.colorScheme.primary)
}

internal val exampleReadLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_tts_example_read))
}

internal val multiRoleDialogueLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.ag_tts_multi_role_dialogue), fontWeight = FontWeight.Bold)
}

internal val selectVoiceTimbreTitle: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_tts_select_voice_timbre_title), style = MaterialTheme.typography.titleMedium)
}

/**
 * Has no RowScope receiver, so it suits a text field's placeholder slot rather than a button row.
 */
internal val inputPlaceholderLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.ag_tts_input_placeholder))
}

internal val clearLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_common_clear))
}
