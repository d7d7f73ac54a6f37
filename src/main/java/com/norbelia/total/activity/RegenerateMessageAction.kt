/*
 * Regenerate callback bound to one message index; its int argument is passed unchanged to the view
 * model as the force value, along with the activity.
 */
package com.norbelia.total.activity

import androidx.fragment.app.FragmentActivity

import com.norbelia.total.viewmodel.AGAiViewModel

internal class RegenerateMessageAction(
    private val viewModel: AGAiViewModel,
    private val activity: FragmentActivity,
    private val index: Int,
) : (Int) -> Unit {
    override fun invoke(force: Int) {
        viewModel.regenerateMessage(activity, index, force)
    }
}
