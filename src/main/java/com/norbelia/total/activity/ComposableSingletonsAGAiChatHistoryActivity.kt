/*
 * Provides small fixed pieces of UI: a centered spinner row and a centered end-of-history message,
 * both placed as items inside a lazy list, plus a delete icon that can be used anywhere. Each
 * function takes no parameters and reads its colors and typography from the current Material
 * theme, so none of them holds state. The two list items wrap their content in the same
 * full-width, 16 dp padded, center-aligned box, so they line up the same way at the end of a list.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R

@Composable
internal fun LazyItemScope.renderLoadingIndicatorItem() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // Sized at 24 dp with a 2 dp stroke so the indicator stays small inside the padded row.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 2.dp
        )
    }
}

@Composable
internal fun LazyItemScope.renderNoMoreHistoryItem() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // Half alpha on onSurface dims this message compared with normal body text.
        Text(
            text = stringResource(R.string.ai_no_more_history),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
internal fun renderDeleteIcon() {
    // The icon is drawn at 20 dp and tinted with onSurfaceVariant at 0.75 alpha, so it reads as a
    // secondary action.
    Icon(
        imageVector = Icons.Filled.DeleteOutline,
        contentDescription = stringResource(R.string.delete),
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f)
    )
}
