/*
 * Provides the text for the phone binding sheet: phone and verification code prompts, each shown
 * by two composables with the same string, plus a white 18sp bind-now caption that must sit inside
 * a row.
 */
package com.norbelia.total.bottomsheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.ui.COLOR_WHITE

@Composable
private fun phoneLabel() {
    Text(text = stringResource(R.string.please_input_your_phone))
}

/**
 * Private at top level, so the name is visible only in this file and coexists with the
 * verityCodeHint in the phone login file.
 */
@Composable
private fun verityCodeHint() {
    Text(text = stringResource(R.string.please_input_verity_code))
}

@Composable
private fun verityCodeFieldLabel() {
    Text(text = stringResource(R.string.please_input_verity_code))
}

@Composable
private fun RowScope.bindNowButtonLabel() {
    Text(
        text = stringResource(R.string.bind_now),
        color = COLOR_WHITE,
        fontSize = 18.sp
    )
}

@Composable
private fun phoneInputLabel() {
    Text(text = stringResource(R.string.please_input_your_phone))
}
