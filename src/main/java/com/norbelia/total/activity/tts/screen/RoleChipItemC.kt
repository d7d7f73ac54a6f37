/*
 * Shows the role at a given list index as an assist chip whose preview click action needs only the
 * view model and the role.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.norbelia.total.bean.tts.AGRoleProfileBean
import com.norbelia.total.viewmodel.AGTTSViewModel

internal class RoleChipItemC(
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
                // Rebuilt only when the view model or the role changes; recompositions otherwise
                // reuse it.
                AddRoleLineAction(viewModel, role)
            },
            label = {
                Text(role.roleName)
            },
        )
    }
}
