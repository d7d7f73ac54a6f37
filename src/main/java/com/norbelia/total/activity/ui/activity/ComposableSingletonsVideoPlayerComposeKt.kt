/*
 * Holds a composable lambda for a button's RowScope content slot that draws the localized retry
 * string at 14sp. Because it is a val, the same instance is reused wherever it is passed.
 */
package com.norbelia.total.activity.ui.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.norbelia.total.R

object ComposableSingletonsVideoPlayerComposeKt {
    // Content of the retry button
    val retryButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.retry),
            fontSize = 14.sp
        )
    }
}
