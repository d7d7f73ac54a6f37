/*
 * Click handler that adds a new dialogue line for a preset role, through the same addLineWithRole
 * call as AddRoleLineAction.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGRoleProfileBean
import com.norbelia.total.viewmodel.AGTTSViewModel

internal class AddPresetLineAction(
    private val viewModel: AGTTSViewModel,
    private val preset: AGRoleProfileBean
) : () -> Unit {
    override fun invoke() {
        viewModel.addLineWithRole(preset)
    }
}
