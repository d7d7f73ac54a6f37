/*
 * Click handler that asks the view model to add a new dialogue line already bound to the given
 * role.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGRoleProfileBean
import com.norbelia.total.viewmodel.AGTTSViewModel

internal class AddRoleLineAction(
    private val viewModel: AGTTSViewModel,
    private val role: AGRoleProfileBean
) : () -> Unit {
    override fun invoke() {
        viewModel.addLineWithRole(role)
    }
}
