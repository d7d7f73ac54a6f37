/*
 * Compose callback that shows the edit dialog by setting its shared visibility flag.
 */
package com.norbelia.total.activity

import androidx.compose.runtime.MutableState

internal class OpenEditDialogAction(
    private val showEditDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showEditDialog.value = true
    }
}
