/*
 * Supplies the fixed text pieces of the modify-email screen, each resolved from string resources
 * during composition so it follows the current locale.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norbelia.total.R

/**
 * Composable content used by the modify-email screen.
 */
@Composable
fun renderSubmitButton(it: RowScope) {
    Text(stringResource(R.string.submit))
}

@Composable
fun renderVerifyCodeLabel() {
    // The verification-code prompt reads the same string resource as the phone screen's prompt.
    Text(stringResource(R.string.please_input_verity_code))
}

@Composable
fun renderNewEmailLabel() {
     Text(stringResource(R.string.new_email))
}
