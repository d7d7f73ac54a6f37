/*
 * Supplies the text for the phone login sheet: two hint and placeholder pairs that show the same
 * prompt strings, and a white login caption. They use Material 3 Text, so unset styling comes from
 * the Material 3 theme.
 */
package com.norbelia.total.bottomsheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.ui.COLOR_WHITE

@Composable
private fun verityCodeHint() {
    Text(text = stringResource(R.string.please_input_verity_code))
}

@Composable
private fun phoneHint() {
    Text(text = stringResource(R.string.please_input_your_phone))
}

@Composable
private fun verityCodePlaceholder() {
    Text(text = stringResource(R.string.please_input_verity_code))
}

@Composable
private fun phonePlaceholder() {
    Text(text = stringResource(R.string.please_input_your_phone))
}

@Composable
private fun RowScope.loginButtonLabel() {
    Text(
        text = stringResource(R.string.login),
        color = COLOR_WHITE,
        fontSize = 18.sp,
    )
}
