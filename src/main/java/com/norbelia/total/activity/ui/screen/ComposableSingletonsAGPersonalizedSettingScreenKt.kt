/*
 * Builds the explanatory block of the personalized-setting screen as lazy list content: a rounded,
 * tinted card holding the push description, framed by spacing, plus a trailing gap. The card's
 * content runs in a ColumnScope, which is handed to the description text function.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.norbelia.total.R

/**
 * Composable content used by the personalized-setting screen.
 */
@Composable
fun renderPushDescriptionCard(it: LazyItemScope) {
    // The 14dp spacers before and after the card give it equal breathing room from neighbouring
    // items.
    Spacer(Modifier.height(14.dp))
    // Rounded 16dp card filled with primaryContainer at 45% alpha, so it reads as a soft
    // highlight.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f),
        ),
    ) {
        // The card content lambda's ColumnScope receiver is passed on as this.
        renderPushDescription(this)
    }
    Spacer(Modifier.height(14.dp))
}

@Composable
fun renderSpacerBelowCard(it: LazyItemScope) {
    // Adds a 24dp gap beneath the card area.
    Spacer(Modifier.height(24.dp))
}

@Composable
fun renderPushDescription(it: ColumnScope) {
    // Body text in onSurface at 85% alpha, padded 16dp on every side within the card.
    Text(
        text = stringResource(R.string.personalized_push_desc),
        modifier = Modifier.padding(16.dp),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
        style = MaterialTheme.typography.bodyMedium,
    )
}
