/*
 * Draws the view-logistics label; its LazyItemScope receiver means it can only be called inside a
 * lazy list item.
 */
package com.norbelia.total.activity.express

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norbelia.total.R

@Composable
fun LazyItemScope.composeViewLogisticsLabel() {
    // Uses the theme's primary color and a bold copy of body1, with 8 dp of top padding.
    Text(
        modifier = Modifier.padding(top = 8.dp),
        text = stringResource(R.string.view_logistics),
        color = MaterialTheme.colors.primary,
        style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
    )
}
