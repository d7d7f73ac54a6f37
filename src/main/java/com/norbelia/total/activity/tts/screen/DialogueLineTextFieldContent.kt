/*
 * Renders the editable text box for one dialogue line: a full-width outlined field, fixed at 90dp
 * high, that shows the line's current text and reports each edit under this line's index.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import com.norbelia.total.R
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norbelia.total.bean.tts.AGDialogueItemBean
import com.norbelia.total.viewmodel.AGTTSViewModel

internal class DialogueLineTextFieldContent(
    private val item: AGDialogueItemBean,
    private val viewModel: AGTTSViewModel,
    private val index: Int,
) {
    @Composable
    operator fun invoke() {
        OutlinedTextField(
            value = item.text,
            onValueChange = DialogueTextChangeAction(viewModel, index),
            modifier = Modifier
                .fillMaxWidth()
                .height(90.dp),
            placeholder = { Text(stringResource(R.string.ag_tts_dialogue_input_lines_placeholder, item.roleName)) },
        )
    }
}
