/*
 * Renders one chat message in a lazy list. It reads the message at the given index, decides
 * whether it may be regenerated, and draws its bubble with copy, share, regenerate, edit and image
 * preview callbacks. Each callback is a small function class wrapped in remember, so
 * recompositions reuse one instance while its keys stay the same. A per-item edit flag links these
 * pieces: the edit callback raises it, which shows the role edit dialog, and the dialog's dismiss
 * and save callbacks lower it.
 */
package com.norbelia.total.activity

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.ClipboardManager
import androidx.fragment.app.FragmentActivity

import com.norbelia.total.bean.AGAIModel
import com.norbelia.total.bean.AGAiChatMessage
import com.norbelia.total.viewmodel.AGAiViewModel

internal class AIChatMessageItem(
    private val items: List<AGAiChatMessage>,
    private val messages: SnapshotStateList<AGAiChatMessage>,
    private val viewModel: AGAiViewModel,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val activity: FragmentActivity,
    private val isChattingState: State<Boolean>,
    private val previewImageUrlState: MutableState<String>,
    private val selectedModelState: State<AGAIModel>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // The message comes from items, but the last index is taken from the messages state list.
        val isLastIndex = index == messages.lastIndex
        val role = message.safeRole
        val content = message.safeContent
        // Because && binds tighter than ||, a system message qualifies at any index, while an
        // assistant message needs an index above 1. For example, an assistant reply at index 1
        // never qualifies. Content must also be non-empty, and the last message is blocked while a
        // chat is running.
        val canRegenerate = (role == "system" || role == "assistant" && index > 1) &&
            content.isNotEmpty() &&
            (!isLastIndex || !isChattingState.value)
        val showEditDialog = remember { mutableStateOf(false) }
        if (showEditDialog.value) {
            RoleEditDialog(
                content = content,
                onDismiss = remember { CloseEditDialogAction(showEditDialog) },
                onSave = remember(viewModel, index) { RoleEditSaveAction(viewModel, index, showEditDialog) },
            )
        }

        // A null model id becomes empty. The provider name is the text after the last slash, or
        // the whole id when it has no slash, so a/b gives b.
        val modelId = selectedModelState.value.id ?: ""
        ChatBubble(
            index = index,
            message = message,
            canRegenerate = canRegenerate,
            onCopy = remember(clipboardManager) { CopyMessageAction(clipboardManager) },
            onShare = remember(context) { ShareMessageAction(context) },
            onRegenerate = remember(viewModel, activity, index) { RegenerateMessageAction(viewModel, activity, index) },
            onEdit = remember { OpenEditDialogAction(showEditDialog) },
            onImageClick = remember { PreviewImageAction(previewImageUrlState) },
            providerName = modelId.substringAfterLast(delimiter = "/"),
        )
    }
}
