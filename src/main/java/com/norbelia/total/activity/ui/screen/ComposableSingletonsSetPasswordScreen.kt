/*
 * Fixed text labels for the set-password screen: a confirm label that takes a RowScope for button
 * content, and labels for the new password field and the repeated-password field.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norbelia.total.R

@Composable
fun ConfirmText(row: RowScope) {
    Text(stringResource(R.string.confirm))
}

@Composable
fun NewPasswordText() {
    Text(stringResource(R.string.new_password))
}

@Composable
fun ConfirmNewPasswordText() {
    Text(stringResource(R.string.confirm_new_password))
}
