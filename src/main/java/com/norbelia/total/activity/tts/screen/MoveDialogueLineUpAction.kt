/*
 * Click handler tied to one line index that asks the view model to move that dialogue line up.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.viewmodel.AGTTSViewModel

internal class MoveDialogueLineUpAction(
    private val viewModel: AGTTSViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.moveDialogueLineUp(index)
    }
}
