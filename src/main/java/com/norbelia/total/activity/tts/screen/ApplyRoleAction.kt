/*
 * Click handler that sets the role of the dialogue line at targetIndex through the view model,
 * then ends role editing.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.runtime.MutableState
import com.norbelia.total.bean.tts.AGRoleProfileBean
import com.norbelia.total.viewmodel.AGTTSViewModel

internal class ApplyRoleAction(
    private val viewModel: AGTTSViewModel,
    private val targetIndex: Int,
    private val role: AGRoleProfileBean,
    private val roleEditTargetIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        viewModel.updateLineRole(targetIndex, role)
        // Null means no line is under role editing; OpenRoleEditorAction sets an index here again.
        roleEditTargetIndex.value = null
    }
}
