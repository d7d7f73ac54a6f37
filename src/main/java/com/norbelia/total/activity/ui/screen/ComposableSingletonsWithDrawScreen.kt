/*
 * Fixed parts of the withdraw screen: a bold 24 sp title, back and history icons, and loading and
 * empty states that are emitted as lazy list items. The icons are tinted onSurface and have no
 * content description, so accessibility services treat them as decorative. The list-state
 * composables draw nothing themselves and pass straight to BuildFullLoading and AGEmpty.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.ui.AGEmpty
import com.norbelia.total.ui.compose.components.BuildFullLoading

@Composable
fun WithdrawTitle() {
    Text(
        text = stringResource(R.string.withdraw),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun LoadingContent(lazy: LazyItemScope) {
    // A LazyItemScope must be passed in, so callers invoke this from inside a lazy list item
    // block.
    BuildFullLoading()
}

@Composable
fun EmptyContent(lazy: LazyItemScope) {
    AGEmpty()
}

@Composable
fun BackIcon() {
    Icon(
        Icons.Filled.ArrowBack,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurface
    )
}

@Composable
fun HistoryIcon() {
    Icon(
        Icons.Filled.History,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurface
    )
}
