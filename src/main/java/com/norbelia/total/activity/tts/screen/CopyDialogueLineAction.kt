/*
 * Click handler tied to one line index that forwards a copy request for that dialogue line to the
 * view model.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.viewmodel.AGTTSViewModel

internal class CopyDialogueLineAction(
    private val viewModel: AGTTSViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.copyDialogueLine(index)
    }
}
