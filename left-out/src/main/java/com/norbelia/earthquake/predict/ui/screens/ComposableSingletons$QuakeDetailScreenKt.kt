/*
 * Provides the fixed parts of the quake detail screen as three lambdas made once: a one-line
 * title, a back arrow icon and a divider item for a lazy list. The title and back icon take no
 * receiver, so they fit any plain composable slot. The spacer needs a LazyItemScope.
 */
package com.norbelia.earthquake.predict.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.ui.components.SeismicDivider

internal object `ComposableSingletons$QuakeDetailScreenKt` {
    @JvmField
    val titleLambda: @Composable () -> Unit = { titleContent() }

    @JvmField
    val backIconLambda: @Composable () -> Unit = { backIconContent() }

    @JvmField
    val itemSpacerLambda: @Composable LazyItemScope.() -> Unit = { spacerContent() }

    @Composable
    private fun titleContent() {
        // The title stays on one line, and longer text is cut with an ellipsis instead of
        // wrapping.
        Text(stringResource(R.string.i0), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }

    @Composable
    private fun backIconContent() {
        // The AutoMirrored arrow flips in right-to-left layouts. No size or tint is given, so the
        // Icon defaults apply.
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.b))
    }

    @Composable
    private fun LazyItemScope.spacerContent() {
        SeismicDivider()
        // The gap below the divider is 12 dp here, against 10 dp in the tab screens.
        Spacer(modifier = Modifier.height(12.dp))
    }
}
