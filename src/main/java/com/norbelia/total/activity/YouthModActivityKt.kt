/*
 * Shows a modal dialog that either sets up a new four-digit youth-mode PIN or checks an entered
 * PIN against the saved one, calling onSuccess only when that step passes. The typed PIN, its
 * confirmation and the error message live in state remembered across recompositions. Typing edits
 * that state and clears the error. Pressing the confirm button runs the checks for the chosen
 * action and writes or reads the PIN in the default MMKV store under a fixed key. Dismissing goes
 * straight to onDismiss and stores nothing.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.norbelia.total.R
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.tencent.mmkv.MMKV

private const val KEY_YOUTH_MODE = "youth_mode"

private const val KEY_YOUTH_MODE_PIN = "youth_mode_pin"

@Composable
internal fun PinDialog(
    action: PinAction,
    youthModeOn: Boolean,
    onDismiss: () -> Unit,
    onSuccess: () -> Unit,
) {
    // Remembered so the store handle and the typed values survive recomposition; they start empty
    // again each time the dialog enters composition.
    val mmkv = remember { MMKV.defaultMMKV() }
    val pin = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val confirmPin = remember { mutableStateOf("") }

    val title = when (action) {
        PinAction.CREATE -> stringResource(R.string.youth_mode_pin_create)
        // In verify mode the title depends on youthModeOn, so the same check can be worded for
        // turning the mode on or off.
        PinAction.VERIFY -> if (youthModeOn) stringResource(R.string.youth_mode_pin_verify_on) else stringResource(R.string.youth_mode_pin_verify_off)
    }
    val hint = stringResource(R.string.youth_mode_pin_hint)
    val confirmHint = stringResource(R.string.youth_mode_pin_confirm_hint)
    val tooShort = stringResource(R.string.youth_mode_pin_too_short)
    val mismatch = stringResource(R.string.youth_mode_pin_mismatch)
    val errorText = stringResource(R.string.youth_mode_pin_error)
    val confirmText = stringResource(R.string.confirm)
    val cancelText = stringResource(R.string.cancel)

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                when (action) {
                    PinAction.CREATE -> {
                        // The input filter caps entry at four digits, so this check means creation
                        // needs exactly four, e.g. "123" is rejected here and "1234" passes.
                        if (pin.value.length < 4) {
                            message.value = tooShort
                            // Leaves only the click handler, so nothing is saved and onSuccess is
                            // not called while an error is shown.
                            return@Button
                        }
                        // Both fields must match exactly, e.g. "1234" against "1243" shows the
                        // mismatch error.
                        if (pin.value != confirmPin.value) {
                            message.value = mismatch
                            return@Button
                        }
                        // Written before onSuccess so the caller can rely on the new PIN already
                        // being stored when it reacts.
                        mmkv.encode(KEY_YOUTH_MODE_PIN, pin.value)
                        onSuccess()
                    }

                    PinAction.VERIFY -> {
                        // Reads the value saved under the same key used at creation.
                        val storedPin = mmkv.decodeString(KEY_YOUTH_MODE_PIN, "")
                        if (pin.value == storedPin) {
                            onSuccess()
                        } else {
                            // A wrong PIN keeps the dialog open with the error; the typed value is
                            // not cleared, so the user edits it in place.
                            message.value = errorText
                        }
                    }
                }
            }) {
                Text(confirmText)
            }
        },

        text = {
            val lengthPin = 4
            Column {
                AGPrivacySafeTextFieldContainer(
                    hint,
                    Modifier.fillMaxWidth(),
                    pin.value
                ) {
                    OutlinedTextField(
                        value = pin.value,
                        // Accept only digits, up to the PIN length
                        onValueChange = { newVal ->
                            if (newVal.length <= lengthPin && newVal.all { it.isDigit() }) {
                                // A rejected edit, such as a letter or a fifth digit, leaves the
                                // value unchanged, so the field ignores that keystroke. Any
                                // accepted edit clears the old error.
                                pin.value = newVal
                                message.value = ""
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(hint) },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true
                    )
                }
                // The confirmation field appears only when creating a PIN; in verify mode
                // confirmPin stays empty and is never read.
                if (action == PinAction.CREATE) {
                    Spacer(modifier = Modifier.height(8.dp))
                    AGPrivacySafeTextFieldContainer(
                        confirmHint,
                        Modifier.fillMaxWidth(),
                        confirmPin.value
                    ) {
                        OutlinedTextField(
                            value = confirmPin.value,
                            onValueChange = { newValue ->
                                if (newValue.length <= lengthPin && newValue.all { it.isDigit() }) {
                                    // The same filter as the first field applies, so a
                                    // confirmation longer than four digits cannot be typed.
                                    confirmPin.value = newValue
                                    message.value = ""
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(confirmHint) },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                            singleLine = true
                        )
                    }
                }

                // The error row and its spacer appear only while a message is set, so the dialog
                // is shorter until a check fails.
                if (message.value.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = message.value,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }, title = {
            Text(title)

        })
}
