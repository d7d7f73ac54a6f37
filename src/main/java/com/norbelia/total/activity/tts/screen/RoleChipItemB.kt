/*
 * Shows the role at a given list index as an assist chip wired to the secondary click action and
 * label, with the view model, target index and edit-target state as inputs.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.norbelia.total.bean.tts.AGRoleProfileBean
import com.norbelia.total.viewmodel.AGTTSViewModel

internal class RoleChipItemB(
    private val items: List<AGRoleProfileBean>,
    private val viewModel: AGTTSViewModel,
    private val targetIndex: Int,
    private val roleEditTargetIndex: MutableState<Int?>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val role = items[i]
        AssistChip(
            onClick = remember(viewModel, targetIndex, role) {
                // Remembered on view model, target index and role, so the action is rebuilt only
                // when one of them changes; the edit-target state is not a key.
                ApplyPresetRoleAction(
                    viewModel = viewModel,
                    targetIndex = targetIndex,
                    preset = role,
                    roleEditTargetIndex = roleEditTargetIndex,
                )
            },
            label = {
                Text(role.roleName)
            },
        )
    }
}
