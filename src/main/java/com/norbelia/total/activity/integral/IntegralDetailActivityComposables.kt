/*
 * Supplies Compose pieces for the points detail screen: back and history icons, a title and a list
 * loading indicator, all styled from the Material 3 colorScheme. They hold no state, and each call
 * rebuilds its content from resources and the current theme.
 */
package com.norbelia.total.activity.integral

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

@Composable
fun renderIntegralDetailBackIcon() {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = MaterialTheme.colorScheme.onSurface
    )
}

/**
 * Declared on LazyItemScope, so it can be emitted only from a lazy list item. The full-width Box
 * with 16dp padding keeps the 28dp spinner centered horizontally across the row.
 */
@Composable
fun LazyItemScope.renderLoadingIndicator() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 3.dp
        )
    }
}

@Composable
fun renderIntegralDetailHistoryIcon() {
    // The Box adds no size of its own. Its contentAlignment only matters when the caller imposes a
    // minimum size larger than the 40dp icon, which is then centered inside it.
    Box(contentAlignment = Alignment.Center) {
        Icon(
            imageVector = Icons.Filled.History,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = MaterialTheme.colorScheme.primary
        )

    }
}

@Composable
fun renderPointsDetailsTitle() {
    Text(
        text = stringResource(R.string.points_details),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}
