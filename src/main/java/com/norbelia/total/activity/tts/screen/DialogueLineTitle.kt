/*
 * Composable header for one dialogue line that shows the speaker's roleName and timbre name in
 * bold 13sp text with small padding.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.bean.tts.AGDialogueItemBean

internal class DialogueLineTitle(
    private val item: AGDialogueItemBean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // When the line has no timbre, the localized narrator string fills the brackets, so a line
        // without a timbre still gets a readable label.
        Text(
            "\uD83C\uDFAD ${item.roleName} (${item.timbre?.name ?: stringResource(R.string.ag_tts_role_narrator)}) \u270F\uFE0F",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp)
        )
    }
}

/** The role chip's content in DialogueLineColumn: the line's title, drawn by DialogueLineTitle. */
@Composable
internal fun DialogueRoleSurfaceContent(item: AGDialogueItemBean) = DialogueLineTitle(item)()
