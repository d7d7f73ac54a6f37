/*
 * Shows the localized label for making the current language the default.
 */
package com.norbelia.total.activity.ui.item

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norbelia.total.R

/**
 * The RowScope receiver means it can be called only within row content.
 */
@Composable
fun RowScope.renderSetDefaultButtonLabel() {
        Text(
            text = stringResource(R.string.set_current_language_as_default)
        )
    }
