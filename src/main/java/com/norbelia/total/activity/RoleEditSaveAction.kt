/*
 * Save callback for the role edit dialog: it writes the edited text into the view model message at
 * the bound index, then closes the dialog.
 */
package com.norbelia.total.activity

import androidx.compose.runtime.MutableState

import com.norbelia.total.viewmodel.AGAiViewModel

internal class RoleEditSaveAction(
    private val viewModel: AGAiViewModel,
    private val index: Int,
    private val showEditDialog: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(content: String) {
        viewModel.updateMessage(index, content)
        showEditDialog.value = false
    }
}
