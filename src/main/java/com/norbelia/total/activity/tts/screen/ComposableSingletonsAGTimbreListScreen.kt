/*
 * Provides the timbre list's select button label as one composable lambda with a RowScope
 * receiver, matching a button content slot, and draws its text with a weighted font.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.norbelia.total.R

internal val selectLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ag_common_select), fontWeight = FontWeight.Bold)
}
