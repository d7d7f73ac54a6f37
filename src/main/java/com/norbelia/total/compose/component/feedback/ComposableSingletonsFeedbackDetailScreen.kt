/*
 * Small composables used by the feedback detail screen: the send and input-prompt labels, a delete
 * image tinted with the Material 3 onSurface colour, and a renderer for one conversation row.
 */
package com.norbelia.total.compose.component.feedback

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import com.norbelia.total.R
import com.norbelia.total.bean.ConversationDto
import com.norbelia.total.compose.component.feedback.conversion.ConversationItemCompose

/**
 * The RowScope receiver means this can only be called inside Row-based content.
 */
@Composable
internal fun RowScope.sendLabel() {
    Text(stringResource(R.string.send))
}



@Composable
internal fun deleteIcon() {
    Image(imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(R.string.delete),
        colorFilter = ColorFilter.tint(
        MaterialTheme.colorScheme.onSurface)
    )


}


/**
 * index is not read, and a null entry draws nothing rather than an empty row.
 */
@Composable
internal fun conversationItem(index: Int, it: ConversationDto?) {
    if (it != null) {
        ConversationItemCompose(it)
    }
}



@Composable
internal fun pleaseInputContentLabel() {
    Text(stringResource(R.string.please_input_content))
}
