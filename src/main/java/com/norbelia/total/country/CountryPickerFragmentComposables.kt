/*
 * Small composables that supply the search label and the icons for a country picker's search bar.
 * Each one reads its text from string resources and its tint or colour from the Material 3 color
 * scheme.
 */
package com.norbelia.total.country

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norbelia.total.R

@Composable
fun renderSearchLabel() {
    // The label uses onSurface at 0.6 alpha, which makes it lighter than the full onSurface used
    // by the close and clear icons.
    Text(
        text = stringResource(R.string.search),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    )
}

@Composable
fun renderCloseIcon() {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = stringResource(R.string.close),
        tint = MaterialTheme.colorScheme.onSurface
    )
}

/**
 * This function is private to the file, so it does not clash with the function of the same name in
 * the other file of this package.
 */
@Composable
private fun renderSearchIcon() {
    // Unlike the other icons here, it is tinted onSurfaceVariant.
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = stringResource(R.string.search),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * It is private for the same reason, and its description comes from the ag_common_clear resource.
 */
@Composable
private fun renderClearIcon() {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = stringResource(R.string.ag_common_clear),
        tint = MaterialTheme.colorScheme.onSurface
    )
}
