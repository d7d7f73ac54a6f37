/*
 * The AI chat screen: a header with the chosen model, the user's points, the role (system prompt)
 * editor, new chat and history; the models the server offers as chips (vision models tagged); the
 * conversation from AGAiViewModel's messages, each drawn by AIChatMessageItem (copy, share, edit
 * the role, regenerate, image preview); and an input row. Sending appends the user's message and an
 * empty reply, then asks the view model to generate that reply, which streams into it. Sending is
 * off while a reply is streaming or the input is blank. A session picked in the history comes back
 * as the activity result "session_id" and is opened.
 */
package com.norbelia.total.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.R
import com.norbelia.total.bean.AGAiChatMessage
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.viewmodel.AGAiViewModel

/**
 * Reads everything from AGAiViewModel and writes some of it back directly: the screen adds to
 * viewModel.messages itself and sets selectedModel from the chips. Generation, session opening,
 * new chats and model loading are view-model calls. All rows are drawn by one AIChatMessageItem
 * built from the same list and states; it asks for an image preview by setting previewImageUrl,
 * which the effect below turns into AGPageUtils.previewImage. The history screen is started for a
 * result so that the chosen session id can come back here.
 */
@Composable
fun AIChatScreen(viewModel: AGAiViewModel, activity: FragmentActivity) {
    val messages = viewModel.messages
    // Read once per composition, so the chip and send guards below use the value from the latest
    // recomposition.
    val isChatting = viewModel.isChatting.value
    // Plain remember: the typed text survives recomposition but is lost if the activity is
    // recreated.
    var input by remember { mutableStateOf("") }
    var editingRole by remember { mutableStateOf(false) }
    // An empty string means no preview is pending; AIChatMessageItem receives this state so it can
    // set a URL.
    val previewImageUrl = remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val clipboardManager = LocalClipboardManager.current
    // Leaving the history without a pick gives RESULT_CANCELED and no data, so id falls to 0 and
    // nothing opens; only RESULT_OK with an id above 0 opens a session.
    val history = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val id = result.data?.getLongExtra("session_id", 0L) ?: 0L
        if (result.resultCode == Activity.RESULT_OK && id > 0) viewModel.openSession(id)
    }
    val item = AIChatMessageItem(messages, messages, viewModel, clipboardManager, activity, activity,
        viewModel.isChatting, previewImageUrl, viewModel.selectedModel)

    // Keyed on Unit, so the models load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadModels() }
    // Follows the conversation as messages arrive and the reply grows.
    LaunchedEffect(messages.size, messages.lastOrNull()?.safeContent?.length) {
        // scrollToItem jumps without animation; the empty check avoids scrolling to a lastIndex of
        // -1.
        if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex)
    }
    LaunchedEffect(previewImageUrl.value) {
        if (previewImageUrl.value.isNotEmpty()) {
            AGPageUtils.previewImage(activity, Uri.parse(previewImageUrl.value))
            // Clearing the state after opening lets the same URL trigger a preview again, because
            // the effect restarts only when its key changes.
            previewImageUrl.value = ""
        }
    }
    // The role is kept as a system message at index 0. If one is there, it is replaced through
    // updateMessage(0, role); otherwise a new system message is inserted ahead of the
    // conversation, shifting every index by one. The editor opens with that message's text, or
    // empty when the first message is not a system one.
    if (editingRole) {
        RoleEditDialog(
            content = messages.firstOrNull()?.takeIf { it.safeRole == "system" }?.safeContent.orEmpty(),
            onDismiss = { editingRole = false },
            onSave = { role ->
                if (messages.firstOrNull()?.safeRole == "system") viewModel.updateMessage(0, role)
                else messages.add(0, AGAiChatMessage(role = "system", content = role))
                editingRole = false
            },
        )
    }

    Column(modifier = Modifier.fillMaxSize().imePadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = stringResource(R.string.ai_assistant), style = MaterialTheme.typography.titleMedium)
                Text(
                    text = viewModel.selectedModel.value.id,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(text = viewModel.integral.longValue.toString(), style = MaterialTheme.typography.bodyMedium)
            IconButton(onClick = { editingRole = true }, content = ComposableSingletonsAGAiChatActivityKt.editRoleIcon)
            IconButton(onClick = { viewModel.newChat() }, content = ComposableSingletonsAGAiChatActivityKt.newChatIcon)
            IconButton(
                onClick = { history.launch(Intent(activity, AGAiChatHistoryActivity::class.java)) },
                content = ComposableSingletonsAGAiChatActivityKt.historyIcon,
            )
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips are keyed by model id, which LazyRow requires to be unique; a tap while a
            // reply is streaming is ignored, so the model cannot change mid-reply.
            items(viewModel.models, key = { it.id }) { model ->
                FilterChip(
                    selected = model.id == viewModel.selectedModel.value.id,
                    onClick = { if (!isChatting) viewModel.selectedModel.value = model },
                    label = { Text(model.id) },
                    trailingIcon = if (model.isVision) ComposableSingletonsAGAiChatActivityKt.visionTagSmall else null,
                )
            }
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            items(messages.size, MessageKeyFunction({ i, _ -> i }, messages), MessageContentTypeFunction(messages)) { index ->
                item(this, index)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = ComposableSingletonsAGAiChatActivityKt.inputPlaceholder,
            )
            // Order matters: the empty assistant message is appended after the user's, so
            // messages.lastIndex is the reply slot handed to regenerateMessage. With a system
            // message, one user message and one reply already present, the list grows from 3 to 5
            // and index 4 is generated. The enabled check means the trimmed text is never empty.
            Button(
                onClick = {
                    messages.add(AGAiChatMessage(role = "user", content = input.trim()))
                    messages.add(AGAiChatMessage(role = "assistant", content = ""))
                    input = ""
                    viewModel.regenerateMessage(activity, messages.lastIndex, 0)
                },
                enabled = !isChatting && input.isNotBlank(),
                modifier = Modifier.padding(start = 8.dp),
            ) {
                Text(stringResource(R.string.send))
            }
        }
    }
}
