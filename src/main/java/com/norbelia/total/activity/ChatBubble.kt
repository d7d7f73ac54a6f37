/*
 * One AI chat message and the role editor. ChatBubble shows a user message on the right and a
 * system (role) or assistant message on the left, the assistant's under the model provider's name;
 * fenced ``` blocks show as code and markdown images ![](url) as thumbnails that open the preview.
 * Below a non-user message sit copy and share, edit for the role message, and regenerate when
 * allowed. RoleEditDialog edits the role text, offers the role presets (a tap puts the preset's
 * description in the text) and hands it to onSave.
 */
package com.norbelia.total.activity

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.bean.AGAiChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Message text goes through splitParts into typed pieces, and ChatBubble draws them in order
 * inside one bubble. Code pieces are drawn in monospace; text pieces have their markdown images
 * taken out by IMAGE, and ChatImage draws those images after the remaining text. IMAGE captures
 * the URL between the parentheses in group 1. The URL stops at the first ')' or whitespace, so an
 * image written with a title after a space does not match at all. RoleEditDialog keeps the draft
 * in one state keyed on the incoming content; the preset row and the text field both work on that
 * state, and onSave receives it.
 */
private val IMAGE = Regex("""!\[[^\]]*]\(([^)\s]+)\)""")

/** Splits content at ``` fences: odd pieces are code, whose first line names the language. */
private fun splitParts(content: String): List<MessagePart> =
    content.split("```").mapIndexedNotNull { i, piece ->
        when {
            // Odd indices lie between an opening and a closing fence. For "a```kotlin\nval x =
            // 1```b" the pieces are "a", "kotlin\nval x = 1" and "b", so index 1 becomes
            // Code("kotlin", "val x = 1"). A code piece without a newline takes its whole text as
            // the language and gets empty content. An unclosed fence still makes the last piece
            // code.
            i % 2 == 1 -> MessagePart.Code(piece.substringBefore('\n').trim(), piece.substringAfter('\n', ""))
            // Blank text pieces are dropped, such as the empty one before a message that opens
            // with a fence; code pieces are kept even when they are blank.
            piece.isBlank() -> null
            else -> MessagePart.Text(piece.trim('\n'))
        }
    }

/**
 * Only draws the message. The callbacks receive the clicks and the raw content, so copying,
 * sharing, editing and regenerating are left to the caller.
 */
@Composable
fun ChatBubble(
    index: Int,
    message: AGAiChatMessage,
    canRegenerate: Boolean,
    onCopy: (String) -> Unit,
    onShare: (String) -> Unit,
    onRegenerate: (Int) -> Unit,
    onEdit: () -> Unit,
    onImageClick: (String) -> Unit,
    providerName: String,
) {
    // Only the exact role "user" is placed on the right in the primary container colour; any other
    // role, an unknown one included, gets a left bubble.
    val isUser = message.safeRole == "user"
    val content = message.safeContent
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalAlignment = if (isUser) Alignment.End else Alignment.Start
    ) {
        // The provider label appears only above assistant messages, and an empty providerName
        // hides it.
        if (message.safeRole == "assistant" && providerName.isNotEmpty()) {
            Text(providerName, style = MaterialTheme.typography.labelSmall)
        }
        // The bubble is capped at 320dp, so long replies wrap instead of spreading across a wide
        // screen.
        Column(
            modifier = Modifier
                .widthIn(max = 320.dp)
                .background(
                    if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                    RoundedCornerShape(12.dp)
                )
                .padding(10.dp)
        ) {
            splitParts(content).forEach { part ->
                when (part) {
                    is MessagePart.Code -> Text(
                        part.content,
                        fontFamily = FontFamily.Monospace,
                        modifier = Modifier.background(MaterialTheme.colorScheme.surface).padding(6.dp)
                    )
                    is MessagePart.Text -> {
                        // Images are cut from the text and drawn after it, so an image in the
                        // middle of a paragraph moves below the whole piece. A piece made only of
                        // image markdown shows no text line at all.
                        val text = IMAGE.replace(part.content, "").trim()
                        if (text.isNotEmpty()) Text(text, color = if (isUser) MaterialTheme.colorScheme.onPrimaryContainer else Color.Unspecified)
                        // Each match gets its own ChatImage, and so its own thumbnail load, for
                        // the URL captured by IMAGE.
                        IMAGE.findAll(part.content).forEach { ChatImage(it.groupValues[1], onImageClick) }
                    }
                }
            }
        }
        // Actions appear only under non-user messages that have content, so an empty system or
        // assistant message gets no buttons.
        if (!isUser && content.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Copy and share receive the raw content, with fences and image markdown included,
                // not the text as drawn.
                TextButton(onClick = { onCopy(content) }) { Text(stringResource(R.string.ag_common_copy)) }
                TextButton(onClick = { onShare(content) }) { Text(stringResource(R.string.ag_common_share)) }
                // Edit shows only for the system message, and the caller decides what onEdit
                // opens.
                if (message.safeRole == "system") {
                    TextButton(onClick = onEdit) { Text(stringResource(R.string.ai_edit_role)) }
                }
                if (canRegenerate) {
                    TextButton(onClick = { onRegenerate(0) }) { Text(stringResource(R.string.ai_regenerate)) }
                }
            }
        }
    }
}

@Composable
private fun ChatImage(url: String, onImageClick: (String) -> Unit) {
    val context = LocalContext.current
    // The state is keyed on url, so a bubble that gets a new image starts again from null instead
    // of keeping the old bitmap.
    val bitmap = remember(url) { mutableStateOf<Bitmap?>(null) }
    // The effect restarts when url changes and is cancelled when the image leaves composition. The
    // loader runs on the IO dispatcher and is handed the state to fill.
    LaunchedEffect(url) { withContext(Dispatchers.IO) { loadAiImageThumbnail(url, context, bitmap) } }
    val modifier = Modifier.padding(top = 4.dp).clickable { onImageClick(url) }
    // Until a bitmap is present, or if none ever is, the URL itself is shown in the primary
    // colour. Both forms pass the URL to onImageClick.
    bitmap.value?.let {
        Image(it.asImageBitmap(), contentDescription = null, modifier = modifier.size(160.dp))
    } ?: Text(url, color = MaterialTheme.colorScheme.primary, modifier = modifier)
}

@Composable
fun RoleEditDialog(content: String, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // Keyed on content: a new content value from the caller resets the draft, while recompositions
    // with the same content keep the user's edits.
    val text = remember(content) { mutableStateOf(content) }
    val context = LocalContext.current
    // The preset strings are resolved through the context because composable calls such as
    // stringResource are not allowed inside remember's calculation. They are resolved once per
    // dialog composition.
    val presets = remember {
        listOf(
            R.string.ai_role_preset_translator to R.string.ai_role_preset_translator_desc,
            R.string.ai_role_preset_teacher to R.string.ai_role_preset_teacher_desc,
            R.string.ai_role_preset_editor to R.string.ai_role_preset_editor_desc,
        ).map { (name, description) -> RolePreset(context.getString(name), context.getString(description)) }
    }
    // The item content is remembered per preset list and gets the same text state that the field
    // below reads and writes.
    val presetItem = remember(presets) { RolePresetItemContent(presets, text) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.ai_edit_role_dialog_title)) },
        text = {
            Column {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(bottom = 8.dp)) {
                    // Each item's key comes from the preset's name, so the names must differ,
                    // since a lazy list rejects duplicate keys. The content type is null for every
                    // item.
                    items(presets.size, RolePresetKeyFunction({ name }, presets), RolePresetContentTypeFunction({ null }, presets)) {
                        presetItem(this, it)
                    }
                }
                // The field shows and edits the shared draft. Only the save button hands the draft
                // out; dismissing drops it.
                OutlinedTextField(
                    value = text.value,
                    onValueChange = { text.value = it },
                    placeholder = { Text(stringResource(R.string.ai_input_role_placeholder)) }
                )
            }
        },
        confirmButton = { TextButton(onClick = { onSave(text.value) }) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.ag_common_cancel)) } }
    )
}
