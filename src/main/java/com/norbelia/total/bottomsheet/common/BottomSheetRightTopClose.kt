/*
 * Draws a full-width bottom-sheet container with rounded top corners on the surface color. A
 * header row holds a single circular close button pushed to the right edge, and the caller's
 * content sits below it. Tapping the button only calls onClose, so actually dismissing the sheet
 * is left to that callback.
 */
package com.norbelia.total.bottomsheet.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.norbelia.total.R
import com.norbelia.total.utils.ScreenUtil

@Composable
fun BottomSheetRightTopClose(content: @Composable ColumnScope.() -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    // The corner radius depends on the large-screen check: 20.dp on large screens and 18.dp
    // otherwise. Only the top two corners use it.
    val radius = if (ScreenUtil.isLargeScreen(context)) 20.dp else 18.dp

    // Modifier order matters here. Clip comes before background so the fill takes the rounded
    // shape. The navigation-bar inset padding is applied before the fixed padding, so the
    // 20/14/20/16 dp gaps are measured inside the area above the system bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(
                RoundedCornerShape(
                    topStart = radius,
                    topEnd = radius,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp,
                )
            )
            .background(MaterialTheme.colorScheme.surface)
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted spacer takes all the free width in the row, which is what places the
            // close button at the end even though the row uses Arrangement.Start.
            Spacer(modifier = Modifier.weight(1f))
            // The button is shrunk to 34.dp and clipped to a circle before its faint onSurface
            // background (8% alpha) is drawn, so the tinted disc stays round.
            IconButton(
                onClick = onClose,
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
            ) {
                // The icon's accessibility label reuses the cancel string resource.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(id = com.norbelia.total.R.string.cancel),
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f)
                )
            }
        }

        // Caller content runs in the Column's scope, so it stacks below the header with the same
        // padding and start alignment.
        content()
    }
}
