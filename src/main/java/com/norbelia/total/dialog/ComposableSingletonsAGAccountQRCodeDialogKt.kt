/*
 * Renders a cancel label as 15 sp text from string resources, for use inside a button's row
 * content.
 */
package com.norbelia.total.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.norbelia.total.R

@Composable
private fun cancelButtonText(scope: RowScope) {
    // The text comes from stringResource, so it follows the device locale.
    Text(
        text = stringResource(R.string.cancel),
        fontSize = 15.sp
    )
}
