/*
 * Builds a dialogue-script editor. On first composition it asks the view model to set up the
 * dialogue list and fetch the user's points. It then renders a quick-append bar of role buttons,
 * one entry per dialogue line, an add-line button, and a footer that counts characters, shows an
 * estimated point cost and starts full synthesis. Two local states, showPauseDialog and
 * roleEditTargetIndex, hold the index of the line being edited: a number opens the matching
 * AlertDialog and null closes it. All edits go through model methods addressed by that index, and
 * a play/share row appears once the model reports a non-empty audio path.
 */
package com.norbelia.total.activity.tts.screen

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.utils.AGTTSPointsUtils
import com.norbelia.total.viewmodel.AGTTSViewModel

@Composable
fun AGDialogueModeScreen(
    model: AGTTSViewModel,
    controller: NavHostController,
    activity: AGBaseActivity
) {
    // Captured during composition so the share click handler can resolve strings and start the
    // chooser activity.
    val ctx = LocalContext.current
    // Remembered so the scroll position of the dialogue list survives recomposition.
    val listState = rememberLazyListState()

    // 初始化对话内容
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time this screen enters composition, so both calls
        // run again if the screen is disposed and composed anew.
        model.initDialogueList()
        model.fetchUserIntegral()
    }

    // Index of the line whose pause dialog is open, or null while no pause dialog is shown.
    val pauseIndex = remember { mutableStateOf<Int?>(null) }
    var showPauseDialog by pauseIndex
    // Index of the line whose role dialog is open, or null while it is closed; the LaunchedEffect
    // below is keyed on it.
    val roleEditIndex = remember { mutableStateOf<Int?>(null) }
    var roleEditTargetIndex by roleEditIndex
    // Text buffer for the custom role name. The LaunchedEffect seeds it, the role dialog's text
    // field edits it, and confirm clears it.
    var customRoleInputName by remember { mutableStateOf("") }

    // 暂停设置对话框
    if (showPauseDialog != null) {
        // The index is read once into idx, so the dialog title and click lambdas all address the
        // same line during this composition.
        val idx = showPauseDialog!!
        // getOrNull returns null if the index no longer exists in dialogueList, and the field then
        // starts at 0.5f instead of throwing.
        val currentPause = model.dialogueList.getOrNull(idx)?.pauseDuration ?: 0.5f
        // This remember lives only while the dialog is in composition, so each opening reseeds the
        // field from the line's current pause, e.g. 1.2f becomes "1.2".
        var pauseInput by remember { mutableStateOf(currentPause.toString()) }
        // Confirm parses the input with toFloatOrNull. Unparseable or empty text such as "abc" or
        // "" becomes 0.5f before updateDialoguePause(idx, d) runs. Cancel and outside dismissal
        // close the dialog without saving anything.
        AlertDialog(
            onDismissRequest = { showPauseDialog = null },
            title = { Text(stringResource(R.string.ag_tts_dialogue_pause_setting_title, idx + 1)) },
            text = {
                Column {
                    // The same pauseInput is given to the container as value and to the inner
                    // OutlinedTextField, so both see every edit.
                    AGPrivacySafeTextFieldContainer(
                        label = stringResource(R.string.ag_tts_dialogue_pause_label),
                        modifier = Modifier.fillMaxWidth(),
                        value = pauseInput,
                        content = {
                            OutlinedTextField(
                                value = pauseInput,
                                onValueChange = { pauseInput = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text(stringResource(R.string.ag_tts_dialogue_pause_label)) }
                            )
                        }
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val d = pauseInput.toFloatOrNull() ?: 0.5f
                    model.updateDialoguePause(idx, d)
                    showPauseDialog = null
                }) { Text(stringResource(R.string.ag_common_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showPauseDialog = null }) { Text(stringResource(R.string.ag_common_cancel)) }
            }
        )
    }

    // 角色编辑面板
    LaunchedEffect(roleEditTargetIndex) {
        // Keyed on roleEditTargetIndex, so the effect restarts whenever the index changes,
        // including from null to a number when the dialog opens. It then loads that line's role
        // name into the buffer, or "" if the line is missing.
        if (roleEditTargetIndex != null) {
            val idx = roleEditTargetIndex!!
            customRoleInputName = model.dialogueList.getOrNull(idx)?.roleName ?: ""
        }
    }
    // The role dialog offers four paths: open the timbre library, pick an existing role, pick a
    // preset role, or type a custom name and confirm.
    if (roleEditTargetIndex != null) {
        val idx = roleEditTargetIndex!!
        // currentLine may be null for an out-of-range index, in which case the label and
        // placeholder fall back to a string resource.
        val currentLine = model.dialogueList.getOrNull(idx)
        // Read from the model on each recomposition, so roles added elsewhere show up in this row.
        val existingRoles = model.getExistingRoles()
        AlertDialog(
            onDismissRequest = { roleEditTargetIndex = null },
            title = { Text(stringResource(R.string.ag_tts_dialogue_role_timbre_title, idx + 1), fontSize = 16.sp, fontWeight = FontWeight.Bold) },
            text = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // 先打开音色库
                    Button(
                        onClick = {
                            // 先保存当前角色
                            if (customRoleInputName.isNotBlank()) {
                                // The typed name is saved (trimmed) before the dialog closes, so
                                // it is not lost by navigating. The line index is then stored in
                                // model.activeDialogueIndex before navigating to "timbre-list",
                                // giving that destination a way to know which line to target.
                                model.updateLineRoleName(idx, customRoleInputName.trim())
                            }
                            model.activeDialogueIndex.value = idx
                            roleEditTargetIndex = null
                            controller.navigate("timbre-list")
                        },
                        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                    ) { Text(stringResource(R.string.ag_tts_dialogue_open_timbre_lib)) }

                    // 已建立的角色列表
                    Text(stringResource(R.string.ag_tts_dialogue_built_roles), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    // Picking an existing role calls updateLineRole and closes the dialog. Any
                    // text typed in the custom field is not applied on this path.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(existingRoles) { r ->
                            Button(onClick = {
                                model.updateLineRole(idx, r)
                                roleEditTargetIndex = null
                            }) { Text(r.roleName) }
                        }
                    }
                    Spacer(Modifier.height(10.dp))

                    // 预设角色
                    Text(stringResource(R.string.ag_tts_dialogue_preset_roles), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Preset roles follow the same flow as existing roles: updateLineRole with
                        // the chosen role, then close.
                        items(model.getPresetRoles()) { r ->
                            Button(onClick = {
                                model.updateLineRole(idx, r)
                                roleEditTargetIndex = null
                            }) { Text(r.roleName) }
                        }
                    }
                    Spacer(Modifier.height(10.dp))

                    // 自定义角色名
                    Text(stringResource(R.string.ag_tts_dialogue_custom_role_name), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    // Label and placeholder show the line's current role name when there is one,
                    // hinting at what an empty field keeps.
                    AGPrivacySafeTextFieldContainer(
                        label = currentLine?.roleName ?: stringResource(R.string.ag_tts_dialogue_input_role_name_placeholder),
                        modifier = Modifier.fillMaxWidth(),
                        value = customRoleInputName,
                        content = {
                            OutlinedTextField(
                                value = customRoleInputName,
                                onValueChange = { customRoleInputName = it },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = { Text(currentLine?.roleName ?: stringResource(R.string.ag_tts_dialogue_input_role_name_placeholder)) }
                            )
                        }
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (customRoleInputName.isNotBlank()) {
                        // Only a non-blank name is applied, after trimming, so "  Alice " becomes
                        // "Alice" and whitespace-only input leaves the role unchanged. Cancel
                        // skips the clearing below, but the LaunchedEffect reseeds the buffer on
                        // the next opening.
                        model.updateLineRoleName(idx, customRoleInputName.trim())
                    }
                    roleEditTargetIndex = null
                    customRoleInputName = ""
                }) { Text(stringResource(R.string.ag_common_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { roleEditTargetIndex = null }) { Text(stringResource(R.string.ag_common_cancel)) }
            }
        )
    }

    // 主界面
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Read again here for the quick-append bar, separate from the copy read inside the role
        // dialog.
        val existingRoles = model.getExistingRoles()
        // 快速导入栏
        Surface(modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surface) {
            Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
                Text(stringResource(R.string.ag_tts_dialogue_quick_append), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                // Both role lists share one LazyRow: existing roles come first, then presets;
                // both call addLineWithRole.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(existingRoles) { r ->
                        Button(onClick = { model.addLineWithRole(r) }) { Text(r.roleName) }
                    }
                    items(model.getPresetRoles()) { r ->
                        Button(onClick = { model.addLineWithRole(r) }) { Text(r.roleName) }
                    }
                }
            }
        }

        // 对话列表
        LazyColumn(
            modifier = Modifier.weight(1f).padding(14.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // idx is the line's current position in dialogueList, and it is the only handle the
            // dialogs and model calls use to address the line.
            // Each line's card edits its text, role, pause and place, and synthesizes the line.
            itemsIndexed(model.dialogueList) { idx, _ ->
                DialogueItemCardContent(model.dialogueList, roleEditIndex, model, activity, pauseIndex)(this, idx)
            }

            // The add-line button is a separate list item placed after every dialogue line, so it
            // scrolls with the list.
            item {
                Button(onClick = { model.addDialogueLine() }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surface), border = androidx.compose.foundation.BorderStroke(1.dp, MaterialTheme.colorScheme.primary)) {
                    Text(stringResource(R.string.ag_tts_dialogue_add_line))
                }
            }

            // 底部操作区
            item {
                // Although named totalWords, this sums character lengths of every line, e.g. lines
                // "你好" and "abc" give 2 + 3 = 5. It is recomputed whenever this footer item
                // composes.
                var totalWords = 0
                for (item in model.dialogueList) totalWords += item.text.text.length
                // The character total is passed to calculateTTSPoints, and the result is shown
                // inside the synthesize button label.
                val estimatedPoints = AGTTSPointsUtils.calculateTTSPoints(totalWords)
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Text(stringResource(R.string.ag_tts_dialogue_script_preview_output), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Text(stringResource(R.string.ag_tts_dialogue_total_words, totalWords), color = Color.Gray, fontSize = 12.sp)
                        }
                        Spacer(Modifier.height(10.dp))
                        // The whole script is synthesized in one call, with the hosting activity
                        // handed to the model.
                        Button(onClick = { model.synthesizeFullDialogue(activity) }, modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(24.dp), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)) {
                            Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = MaterialTheme.colorScheme.onPrimary)
                            Spacer(Modifier.width(6.dp))
                            Text(stringResource(R.string.ag_tts_dialogue_synthesize_full_script, estimatedPoints), color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
                        }

                        // 播放器
                        if (model.currentAudioFilePath.value.isNotEmpty()) {
                            Spacer(Modifier.height(12.dp))
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // isSpeaking only switches the icon and label. The button
                                    // calls playAudio with the current path in both states.
                                    val isSpeaking = model.isSpeaking.value
                                    IconButton(onClick = { model.playAudio(model.currentAudioFilePath.value) }) {
                                        Icon(if (isSpeaking) Icons.Filled.StopCircle else Icons.Filled.PlayArrow, contentDescription = stringResource(R.string.ag_common_listen), tint = MaterialTheme.colorScheme.primary)
                                    }
                                    Text(if (isSpeaking) stringResource(R.string.ag_tts_dialogue_listening) else stringResource(R.string.ag_tts_dialogue_click_to_listen), fontSize = 12.sp)
                                }
                                // Shares plain text, not the audio file: the intent carries a
                                // formatted message containing the file path, shown through a
                                // system chooser.
                                IconButton(onClick = {
                                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                        type = "text/plain"
                                        // The resource string is used as the format pattern, and
                                        // the audio path fills its placeholder.
                                        putExtra(Intent.EXTRA_TEXT, String.format(ctx.getString(R.string.ag_tts_dialogue_share_audio_text), model.currentAudioFilePath.value))
                                    }
                                    ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.ag_tts_dialogue_share_audio_title)))
                                }) {
                                    dialogueShareIcon()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
