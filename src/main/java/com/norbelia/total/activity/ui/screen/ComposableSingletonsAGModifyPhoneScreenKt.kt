/*
 * Supplies the fixed text pieces of the modify-phone screen, each resolved from string resources
 * during composition, so the labels follow the active locale.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norbelia.total.R

/**
 * Composable content used by the modify-phone screen.
 */
@Composable
fun renderPhoneVerifyCodeLabel() {
    // Shares its string resource with the email screen's prompt, so changing that text changes
    // both screens.
    Text(stringResource(R.string.please_input_verity_code))
}

@Composable
fun renderNewPhoneNumberLabel() {
    Text(stringResource(R.string.new_phone_number))
}

@Composable
fun renderPhoneSubmitButton(it: RowScope) {
       Text(stringResource(R.string.submit))
}

@Composable
fun renderAreaCodeLabel() {
    Text(stringResource(R.string.area_code))
}
