/*
 * Defines a reusable composable lambda that shows an info icon beside a small string-resource
 * text, both tinted with the theme's onSurfaceVariant colour and spaced 8.dp apart.
 */
package com.norbelia.earthquake.predict.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.earthquake.predict.R

/** Info icon followed by a short hint text, laid out in a row. */
internal val seismicInfoNote: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // With a null contentDescription, accessibility services skip the icon and read only the
        // text beside it.
        Icon(
            imageVector = Icons.Rounded.Info,
            contentDescription = null,
            // nudged down to line up with the first text line
            modifier = Modifier.padding(top = 1.dp).size(15.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The fixed 16.sp line height, with Alignment.Top on the row, keeps the icon's 1.dp offset
        // level with the first line even when the text wraps to several lines.
        Text(
            text = stringResource(R.string.a2),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            lineHeight = 16.sp,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
