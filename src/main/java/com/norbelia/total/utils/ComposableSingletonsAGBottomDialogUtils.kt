/*
 * Labels for the agree and decline buttons of a bottom dialog, read from string resources at
 * composition.
 */
package com.norbelia.total.utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.norbelia.total.R

/**
 * With Color.Unspecified, Text falls back to its style colour and then to the ambient content
 * colour, so the label follows the button.
 */
@Composable
internal fun RowScope.AgreeButtonText(): Unit =
    Text(
        text = stringResource(R.string.agree_and_enter),
        color = Color.Unspecified
    )

@Composable
internal fun RowScope.DisagreeButtonText(): Unit =
    Text(
        text = stringResource(R.string.un_agree),
        color = MaterialTheme.colorScheme.onSurface
    )
