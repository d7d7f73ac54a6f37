/*
 * Click handler that applies a preset role to the dialogue line at targetIndex, with the same
 * steps as ApplyRoleAction.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.runtime.MutableState
import com.norbelia.total.bean.tts.AGRoleProfileBean
import com.norbelia.total.viewmodel.AGTTSViewModel

internal class ApplyPresetRoleAction(
    private val viewModel: AGTTSViewModel,
    private val targetIndex: Int,
    private val preset: AGRoleProfileBean,
    private val roleEditTargetIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        viewModel.updateLineRole(targetIndex, preset)
        // Resetting to null leaves no line under role editing once the preset is applied.
        roleEditTargetIndex.value = null
    }
}
