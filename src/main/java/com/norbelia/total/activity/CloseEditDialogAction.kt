/*
 * Compose callback that hides the edit dialog by clearing its shared visibility flag.
 */
package com.norbelia.total.activity

import androidx.compose.runtime.MutableState

internal class CloseEditDialogAction(
    private val showEditDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showEditDialog.value = false
    }
}
