/*
 * Lays out the editor card for one dialogue line. The header holds the role chip and the move,
 * copy and delete buttons, the middle holds the text field, and the footer holds the pause length
 * and a listen button. Each control wraps the line's index in a small handler object. That handler
 * calls back into the view model or into one of two MutableState holders owned by the caller:
 * roleEditTarget for role editing and customPauseIndex for pause editing. Button enablement is
 * recomputed from index and the size of the view model's dialogueList on every recomposition.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.tts.AGDialogueItemBean
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.viewmodel.AGTTSViewModel

internal class DialogueLineColumn(
    private val item: AGDialogueItemBean,
    private val index: Int,
    private val roleEditTarget: MutableState<Int?>,
    private val viewModel: AGTTSViewModel,
    private val activity: AGBaseActivity,
    private val customPauseIndex: MutableState<Int?>,
) {
    @Composable
    fun ColumnScope.Content() {

        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The chip's row takes only the room the four buttons leave, so its text wraps.
                Row(
                    modifier = Modifier.weight(1f, fill = false),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Surface(
                        modifier = Modifier.clickable {
                            // Clicking the role chip records this line's index in roleEditTarget
                            // so the caller can react to which line's role
                            // is being edited.
                            roleEditTarget.value = index
                        },
                        shape = RoundedCornerShape(6.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant,
                    ) {
                        DialogueRoleSurfaceContent(item)
                    }
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Disabled for the first line, at index 0, because there is no line above it
                    // to swap with.
                    IconButton(
                        onClick = MoveDialogueLineUpAction(viewModel, index),
                        enabled = index > 0,
                    ) { moveUpIcon() }
                    // Disabled for the last line: with three lines, index 2 gives 2 < 3 - 1, which
                    // is false.
                    IconButton(
                        onClick = MoveDialogueLineDownAction(viewModel, index),
                        enabled = index < viewModel.dialogueList.size - 1,
                    ) { moveDownIcon() }
                    IconButton(
                        onClick = CopyDialogueLineAction(viewModel, index),
                    ) { copyIcon() }
                    // Deleting is allowed only while more than one line exists, so this button can
                    // never empty the list.
                    IconButton(
                        onClick = RemoveDialogueLineAction(viewModel, index),
                        enabled = viewModel.dialogueList.size > 1,
                    ) { deleteIcon() }
                }
            }

            Spacer(Modifier.height(8.dp))

            // The container receives the plain string of the text and a label filled with the role
            // name, while the real editing field is supplied as its content lambda.
            AGPrivacySafeTextFieldContainer(
                label = stringResource(
                    R.string.ag_tts_dialogue_input_lines_placeholder,
                    item.roleName,
                ),
                modifier = Modifier.fillMaxWidth(),
                value = item.text.text,
            ) {
                // Builds the text field holder and calls its invoke operator right away, so the
                // field is composed inside the container.
                DialogueLineTextFieldContent(item, viewModel, index)()
            }

            Spacer(Modifier.height(6.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shows the pause duration formatted into a string resource; tapping it stores
                // this index in customPauseIndex via SetCustomPauseIndex.
                Text(
                    text = stringResource(
                        R.string.ag_tts_dialogue_line_pause,
                        item.pauseDuration,
                    ),
                    modifier = Modifier.clickable(onClick = SetCustomPauseIndex(index, customPauseIndex)),
                    color = Color.Unspecified,
                    fontSize = 11.sp,
                )
                // Triggers synthesis of this single line only, not the whole dialogue; the label
                // comes from listenLineLabel.
                Button(
                    onClick = SynthesizeDialogueLine(viewModel, activity, index),
                ) { listenLineLabel() }
            }
        }
    }
}
