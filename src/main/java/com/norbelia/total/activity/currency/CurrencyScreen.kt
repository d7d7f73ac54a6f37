/*
 * Provides localized text labels; the copy label takes RowScope as receiver, so it can only be
 * called inside a Row.
 */
package com.norbelia.total.activity.currency

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norbelia.total.R

@Composable
fun composeAmountLabel() {
    Text(stringResource(R.string.amount))
}

@Composable
fun RowScope.composeCopyLabel() {
    Text(stringResource(R.string.copy))
}
