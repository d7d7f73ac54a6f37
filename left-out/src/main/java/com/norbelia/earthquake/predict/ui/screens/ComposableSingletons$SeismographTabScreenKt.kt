/*
 * Supplies two lambdas for the seismograph tab, each created once. The first is the body of a
 * restart row: a white icon, a 4 dp gap and 13 sp white text. The second is a list item that draws
 * a divider followed by 10 dp of space. The row content needs a RowScope receiver and the item
 * content needs a LazyItemScope, so each can only be invoked inside those scopes.
 */
package com.norbelia.earthquake.predict.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.RestartAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.ui.components.SeismicDivider

internal object `ComposableSingletons$SeismographTabScreenKt` {
    @JvmField
    val restartRowLambda: @Composable RowScope.() -> Unit = { restartRowContent() }

    @JvmField
    val seismographItemLambda: @Composable LazyItemScope.() -> Unit = { seismographItemContent() }

    @Composable
    private fun RowScope.restartRowContent() {
        // The icon and the text read the same resource, R.string.i, so the description and the
        // visible label always match.
        Icon(
            Icons.Rounded.RestartAlt,
            stringResource(R.string.i),
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(4.dp))
        // The font size is fixed at 13 sp, unlike the monitor refresh label, which keeps the
        // default size and uses SemiBold weight.
        Text(stringResource(R.string.i), color = Color.White, fontSize = 13.sp)
    }

    @Composable
    private fun LazyItemScope.seismographItemContent() {
        SeismicDivider()
        Spacer(modifier = Modifier.height(10.dp))
    }
}
