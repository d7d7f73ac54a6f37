/*
 * Text field change callback that passes each new TextFieldValue, with both its text and
 * selection, to the view model for the line at index.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.ui.text.input.TextFieldValue
import com.norbelia.total.viewmodel.AGTTSViewModel

internal class DialogueTextChangeAction(
    private val viewModel: AGTTSViewModel,
    private val index: Int
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        viewModel.updateDialogueText(index, value)
    }
}
