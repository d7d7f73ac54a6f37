/*
 * Click handler that marks the line at index as the one whose role is being edited.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.runtime.MutableState

internal class OpenRoleEditorAction(
    private val index: Int,
    private val roleEditTargetIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        roleEditTargetIndex.value = index
    }
}
