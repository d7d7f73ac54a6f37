/*
 * Supplies column-scoped about content that simply renders AGMyAccountScreen inside the caller's
 * column.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.norbelia.total.activity.ui.screen.AGMyAccountScreen

@Composable
internal fun ColumnScope.renderAboutContent() {
    AGMyAccountScreen()
}
