/*
 * Click handler tied to one line index that asks the view model to remove that dialogue line.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.viewmodel.AGTTSViewModel

internal class RemoveDialogueLineAction(
    private val viewModel: AGTTSViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.removeDialogueLine(index)
    }
}
