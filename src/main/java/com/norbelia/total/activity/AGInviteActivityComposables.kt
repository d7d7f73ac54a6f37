/*
 * Holds Compose pieces for an invite screen: a section title, white button labels for copying a
 * link or a code, and an empty-state card. The scope receivers (LazyItemScope, RowScope,
 * ColumnScope) limit where each piece can be called: inside a lazy list item, inside a Row such as
 * a button body, or inside a Column. InviteCardItem nests NoInviteRecordContent, and this works
 * because the Material 3 Card content lambda provides the ColumnScope it needs.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.ui.COLOR_WHITE

@Composable
fun LazyItemScope.InvitedFriendsRecordItem() {
    // Bold 16 sp text in onBackground color, used as the heading for the records section in a lazy
    // list.
    Text(
        text = stringResource(R.string.invited_friends_record),
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun RowScope.CopyInviteLinkText() {
    // Uses the fixed COLOR_WHITE instead of a theme color, so it stays white in both light and
    // dark themes.
    Text(
        text = stringResource(R.string.copy_invite_link),
        color = COLOR_WHITE,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun ColumnScope.NoInviteRecordContent() {
    // Full width plus 24 dp padding centers the message across the card and keeps it away from the
    // edges.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.no_invite_record_yet),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp
        )
    }
}

@Composable
fun LazyItemScope.InviteCardItem() {
    // The card always contains the no-record message. The surfaceVariant fill and 12 dp corners
    // set it apart from the list background.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        NoInviteRecordContent()
    }
}

@Composable
fun RowScope.CopyInviteCodeText() {
    // No size or weight is set, so it uses the Text defaults, unlike the bold 16 sp link label.
    Text(
        text = stringResource(R.string.copy_invite_code),
        color = COLOR_WHITE,
    )
}
