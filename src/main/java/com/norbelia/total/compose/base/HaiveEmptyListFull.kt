/*
 * Shows a fixed 120 dp placeholder image, centred in a Box, to mark a list with no data.
 * AGEmptyListFull shows the same view stretched to fill its parent by adding fillMaxSize to the
 * caller's modifier.
 */
package com.norbelia.total.compose.base

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R

@Composable
public fun AGEmptyList(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.mipmap.default_img_list),
            contentDescription = stringResource(R.string.no_more_data),
            modifier = Modifier
                .size(120.dp)
                .align(Alignment.Center)
        )
    }
}

@Composable
public fun AGEmptyListFull(modifier: Modifier = Modifier) {
    // The caller's modifier comes first in the chain, so any size it already sets takes precedence
    // over fillMaxSize.
    AGEmptyList(modifier = modifier.fillMaxSize())
}
