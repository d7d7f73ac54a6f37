/*
 * Shows the role at a given list index as an assist chip using the Preview2 click action and
 * label, built from the view model and role alone.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.norbelia.total.bean.tts.AGRoleProfileBean
import com.norbelia.total.viewmodel.AGTTSViewModel

internal class RoleChipItemD(
    private val items: List<AGRoleProfileBean>,
    private val viewModel: AGTTSViewModel,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val role = items[i]
        AssistChip(
            onClick = remember(viewModel, role) {
                // Keyed on view model and role, so the same action instance survives
                // recompositions until either changes.
                AddPresetLineAction(viewModel, role)
            },
            label = {
                Text(role.roleName)
            },
        )
    }
}
