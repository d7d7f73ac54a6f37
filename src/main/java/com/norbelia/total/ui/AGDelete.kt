/*
 * Supplies a composable lambda that draws a centered delete icon followed by the localized delete
 * label, both tinted with the theme's primary color.
 */
package com.norbelia.total.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource

import com.norbelia.total.R

/**
 * Held as a value rather than declared as a function, so it can be passed directly to any
 * composable content parameter; it reads the theme colors wherever it is composed.
 */
internal val deleteButtonContent: @Composable () -> Unit = {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null contentDescription, accessibility services skip the icon and the Text beside
        // it gives the label.
        Icon(
            imageVector = Icons.Filled.Delete, contentDescription = null,
            tint = MaterialTheme.colors.primary,
        )
        Text(text = stringResource(id = R.string.delete),
            color = MaterialTheme.colors.primary)
    }
}
