/*
 * The AI chat history (A2): the signed-in user's chat sessions, newest first. Tapping one hands its
 * id back to the chat screen (the activity result "session_id"), which opens it; the pen renames a
 * session in a dialog and the bin deletes it, both on the server.
 */
package com.norbelia.total.activity

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.R
import com.norbelia.total.bean.AGAiChatSession
import com.norbelia.total.viewmodel.AGAiViewModel

/**
 * Loads the sessions into the shared AGAiViewModel when the screen enters composition and renders
 * viewModel.sessions as rows. A tap ends the hosting activity with the session id as its result,
 * so the screen expects to be started for a result by the chat screen. Renaming is a two-step flow
 * held in renaming: the pen stores the session, which shows the dialog, and the dialog's buttons
 * reset it to null.
 */
@Composable
fun AiChatHistoryScreen(viewModel: AGAiViewModel, activity: FragmentActivity) {
    LaunchedEffect(Unit) { viewModel.loadSessions() }
    var renaming by remember { mutableStateOf<AGAiChatSession?>(null) }
    Column(modifier = Modifier.fillMaxSize()) {
        Text(
            text = stringResource(R.string.ai_chat_history),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(16.dp),
        )
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Rows are keyed by session id, so the ids in sessions must be unique.
            items(viewModel.sessions, key = { it.id }) { session ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The extra's name and Long type must match what AIChatScreen reads; a
                            // missing extra there falls back to 0 and is ignored.
                            activity.setResult(Activity.RESULT_OK, Intent().putExtra("session_id", session.id))
                            activity.finish()
                        }
                        .padding(start = 16.dp, end = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A session without a title is listed under its model name.
                    Text(text = session.title.ifEmpty { session.model }, modifier = Modifier.weight(1f))
                    IconButton(onClick = { renaming = session }) {
                        Icon(Icons.Filled.Edit, stringResource(R.string.ai_rename_session))
                    }
                    // Deletion is immediate, with no confirmation step.
                    IconButton(onClick = { viewModel.deleteSession(session.id) }) { renderDeleteIcon() }
                }
            }
            // Appended after the sessions, so it shows even when the list is empty.
            item { renderNoMoreHistoryItem() }
        }
    }
    // The dialog shows while a session is set; title is remembered per session, so renaming
    // another session starts from that session's own title rather than the previous edit.
    renaming?.let { session ->
        var title by remember(session) { mutableStateOf(session.title) }
        // Confirming trims the title and closes the dialog at once without waiting for
        // renameSession, and an empty trimmed title is still sent; cancel and outside dismissal
        // only clear renaming.
        AlertDialog(
            onDismissRequest = { renaming = null },
            text = { OutlinedTextField(value = title, onValueChange = { title = it }, singleLine = true) },
            confirmButton = {
                TextButton(onClick = { viewModel.renameSession(session.id, title.trim()); renaming = null }) {
                    Text(stringResource(R.string.ui_ok))
                }
            },
            dismissButton = { TextButton(onClick = { renaming = null }) { Text(stringResource(R.string.ui_cancel)) } },
        )
    }
}
