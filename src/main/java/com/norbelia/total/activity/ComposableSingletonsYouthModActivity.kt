/*
 * Renders the youth-mode settings screen, with the switch state stored in MMKV under the key
 * youth_mode. The switch never flips directly: each change opens PinDialog. Only the dialog's
 * trailing callback flips the flag, rechecks whether a PIN is stored and saves the new value.
 * YouthModContentShell wraps the screen in the app theme.
 */
package com.norbelia.total.activity

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.norbelia.total.R
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.AGSwitchItems
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.tencent.mmkv.MMKV

@Composable
private fun YouthModContent() {
    val mmkv = remember { MMKV.defaultMMKV() }
    // The value is read from MMKV once, and remember keeps recompositions from reading it again.
    val youthMode = remember { mutableStateOf(mmkv.decodeBool("youth_mode")) }
    val showPinDialog = remember { mutableStateOf(false) }
    val pinAction = remember { mutableStateOf(PinAction.CREATE) }
    // A missing or empty youth_mode_pin counts as no PIN, so the first toggle uses CREATE.
    val hasPin = remember { mutableStateOf(!mmkv.decodeString("youth_mode_pin", "").isNullOrEmpty()) }

    AGBack(titleRes = R.string.youth_mode, columnContent = {
        AGSwitchItems(
            labelRes = R.string.youth_mode,
            checked = youthMode.value,
            onCheckedChange = {
                // Toggling always goes through the PIN dialog: verify an existing PIN or create one
                pinAction.value = if (hasPin.value) PinAction.VERIFY else PinAction.CREATE
                showPinDialog.value = true
            },
            secondaryText = { Text(stringResource(R.string.youth_mode_description)) }
        )
    })

    if (showPinDialog.value) {
        // enabling is true when the mode is currently off, so it tells the dialog which way this
        // toggle goes.
        PinDialog(
            action = pinAction.value,
            youthModeOn = !youthMode.value,
            onDismiss = { showPinDialog.value = false }
        ) {
            youthMode.value = !youthMode.value
            // The PIN is read again from storage, so a PIN saved during the dialog makes the next
            // toggle use VERIFY.
            hasPin.value = !mmkv.decodeString("youth_mode_pin", "").isNullOrEmpty()
            // The flag is saved after the flip, so the stored value matches what the switch shows.
            mmkv.encode("youth_mode", youthMode.value)
            showPinDialog.value = false
        }
    }
}

@Composable
fun YouthModContentShell() {
    AGThemeCompose {
        YouthModContent()
    }
}
