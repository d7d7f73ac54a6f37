/*
 * Keeps two composable lambdas for the monitor tab, each created once when the object is
 * initialised. One is the content of a refresh row: an icon, a gap and a label, all white. The
 * other is a list item that draws a divider with space above and below it.
 */
package com.norbelia.earthquake.predict.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.ui.components.SeismicDivider

internal object `ComposableSingletons$MonitorTabScreenKt` {
    /**
     * The RowScope receiver means this lambda must run inside a Row, which lays its three children
     * out horizontally.
     */
    @JvmField
    val refreshRowLambda: @Composable RowScope.() -> Unit = { refreshRowContent() }

    @JvmField
    val listItemLambda: @Composable LazyItemScope.() -> Unit = { listItemContent() }

    @Composable
    private fun RowScope.refreshRowContent() {
        // The content description is null because the text label beside the icon already names the
        // action.
        Icon(Icons.Rounded.Refresh, null, modifier = Modifier.size(16.dp), tint = Color.White)
        // A 6 dp gap separates the icon from the label.
        Spacer(modifier = Modifier.width(6.dp))
        Text(stringResource(R.string.j), color = Color.White, fontWeight = FontWeight.SemiBold)
    }

    @Composable
    private fun LazyItemScope.listItemContent() {
        // Unlike the other screens' divider items, 2 dp comes before the divider, giving 2 dp
        // above and 10 dp below.
        Spacer(modifier = Modifier.height(2.dp))
        SeismicDivider()
        Spacer(modifier = Modifier.height(10.dp))
    }
}
