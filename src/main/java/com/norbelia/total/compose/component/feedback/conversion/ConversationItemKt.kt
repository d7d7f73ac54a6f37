/*
 * Draws one bubble of a feedback conversation, placing the sender's avatar, loaded asynchronously
 * by Coil, beside the message text. Whether the message is from an admin is read once from the
 * DTO. That single result then decides the colors, the row alignment and whether the avatar or the
 * text comes first. Nothing is remembered between recompositions except Coil's painter.
 */
package com.norbelia.total.compose.component.feedback.conversion

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.norbelia.total.bean.ConversationDto
import com.norbelia.total.utils.AppIconUtils

/**
 * Composable function to display a single conversation item.
 *
 * @param dto The data transfer object containing conversation details.
 */
@Composable
fun ConversationItemCompose(
    dto: ConversationDto
) {
    val context = LocalContext.current
    val defaultImage = AppIconUtils.getAppIcon(context)
    // An empty avatar string falls back to the app's own icon as the image model, so the avatar
    // slot always has something to load.
    val iconPainter = rememberAsyncImagePainter(
        model = dto.avatar.ifEmpty { defaultImage }
    )
    // isAdmin() returns a number and only the value 1 counts as admin; any other value, including
    // 0, gets the non-admin colors and layout.
    val isAdmin = dto.isAdmin()

    // Admin bubbles use the primary color pair and all others use the surface variant pair.
    val backgroundColor = if (isAdmin == 1) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }

    // Each text color is the matching "on" color of the background chosen above, so text keeps its
    // contrast in any theme.
    val textColor = if (isAdmin == 1) {
        MaterialTheme.colorScheme.onPrimary
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }

    // End packs the admin's avatar and bubble against the right edge. Start applies to other
    // senders, although the weighted inner row in that branch fills the free width anyway.
    val horizontalArrangement = if (isAdmin == 1) {
        Arrangement.End
    } else {
        Arrangement.Start
    }

    Row(
        modifier = Modifier
            .fillMaxWidth().padding(8.dp),
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isAdmin == 1) {
            // For admin's messages, show the image first, then the message
            Image(
                painter = iconPainter,
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(50))
            )
            // The same 8 dp gap separates avatar and bubble in both branches, so the two layouts
            // mirror each other.
            Spacer(Modifier.width(8.dp))
            Text(
                text = dto.message,
                modifier = Modifier
                    .background(backgroundColor, RoundedCornerShape(8.dp))
                    .padding(8.dp),
                color = textColor
            )
        } else {
            // For non-admin's messages, show the message first, then the image
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weighted wrapper row takes all the width left after the spacer and avatar.
                // This pushes the avatar to the right edge while the bubble stays left-aligned
                // inside the wrapper.
                Text(
                    text = dto.message,
                    modifier = Modifier
                        .background(backgroundColor, RoundedCornerShape(8.dp))
                        .padding(8.dp),
                    color = textColor
                )
            }
            Spacer(Modifier.width(8.dp))
            // RoundedCornerShape(50) is a percentage, so the 40 dp square avatar is clipped to a
            // full circle, the same as in the admin branch.
            Image(
                painter = iconPainter,
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(50))
            )
        }
    }
}
