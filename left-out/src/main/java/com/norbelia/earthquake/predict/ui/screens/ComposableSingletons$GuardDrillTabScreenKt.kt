/*
 * Holds three composable lambdas for the guard drill screen, each created once when the object is
 * initialised and reused on every call: a star icon, a delete icon and a divider row for lazy list
 * items. Each field only forwards to a private composable that draws the content.
 */
package com.norbelia.earthquake.predict.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.ui.components.SeismicDivider

internal object `ComposableSingletons$GuardDrillTabScreenKt` {
    /**
     * JvmField exposes each lambda as a plain static field with no getter.
     */
    @JvmField
    val starIconLambda: @Composable () -> Unit = { starIconContent() }

    @JvmField
    val deleteIconLambda: @Composable () -> Unit = { deleteIconContent() }

    @JvmField
    val spacerLambda: @Composable LazyItemScope.() -> Unit = { spacerContent() }

    @Composable
    private fun starIconContent() {
        // The label comes from a string resource, so accessibility services announce it. The icon
        // is 17 dp, the same size as the delete icon.
        Icon(Icons.Rounded.Star, stringResource(R.string.k), modifier = Modifier.size(17.dp), tint = MaterialTheme.colorScheme.primary)
    }

    @Composable
    private fun deleteIconContent() {
        // A fixed color drawn at 85% opacity is used here, not the theme color that the star uses.
        Icon(Icons.Rounded.DeleteOutline, stringResource(R.string.h), modifier = Modifier.size(17.dp), tint = Color(0xFFEF4444).copy(alpha = 0.85f))
    }

    @Composable
    private fun LazyItemScope.spacerContent() {
        // The divider comes first, with 10 dp of space below it.
        SeismicDivider()
        Spacer(modifier = Modifier.height(10.dp))
    }
}
