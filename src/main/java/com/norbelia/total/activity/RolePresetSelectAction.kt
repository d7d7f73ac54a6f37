/*
 * Preset click callback that fills the shared text state with the preset's description.
 */
package com.norbelia.total.activity

import androidx.compose.runtime.MutableState

internal class RolePresetSelectAction(
    private val preset: RolePreset,
    private val text: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        text.value = preset.description
    }
}
