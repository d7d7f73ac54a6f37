/*
 * Defines a plain 15sp cancel caption for the scan authorisation sheet, leaving colour and weight
 * to the surrounding theme.
 */
package com.norbelia.total.bottomsheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.norbelia.total.R

@Composable
private fun RowScope.cancelLabel() {
    Text(
        text = stringResource(R.string.cancel),
        fontSize = 15.sp
    )
}
