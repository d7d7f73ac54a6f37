/*
 * Builds the hint text and the search and clear icons for a language search field, all dimmed from
 * the theme's onSurface color.
 */
package com.norbelia.total.activity.ui.item

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norbelia.total.R

@Composable
fun renderSearchLanguagesHint() {
    // At 0.6 alpha, the hint stays fainter than the 0.7 alpha icons.
    Text(
        text = stringResource(R.string.search_languages),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    )
}

@Composable
fun renderSearchIcon() {
    // A null contentDescription lets accessibility services treat this icon as decorative.
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
    )
}

@Composable
fun renderClearTextIcon() {
    // Unlike the search icon, this one is announced using the clear_text string.
    Icon(
        imageVector = Icons.Filled.Clear,
        contentDescription = stringResource(R.string.clear_text),
        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
    )
}
