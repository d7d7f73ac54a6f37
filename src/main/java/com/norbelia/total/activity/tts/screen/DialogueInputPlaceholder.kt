/*
 * Composable placeholder for a line's empty text field, showing a localized prompt that has the
 * line's roleName inserted as its format argument.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norbelia.total.R
import com.norbelia.total.bean.tts.AGDialogueItemBean

internal class DialogueInputPlaceholder(
    private val item: AGDialogueItemBean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(stringResource(R.string.ag_tts_dialogue_input_lines_placeholder, item.roleName))
    }
}
