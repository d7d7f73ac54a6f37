/*
 * Defines the bold cancel caption for the video-or-image chooser sheet, usable only inside a row.
 */
package com.norbelia.total.bottomsheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.norbelia.total.R

@Composable
private fun RowScope.cancelButtonLabel() {
    // Copies the theme's body1 style and overrides only the weight, so size and colour keep
    // following MaterialTheme.
    Text(
        text = stringResource(R.string.cancel),
        style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
    )
}
