/*
 * Draws one feedback entry for a list. When collapsed it is a clickable elevated card showing ID
 * and category, an optional free-VIP badge, a status chip, the creation time, one line of content
 * and the attached files. When expanded it draws the same body flat, with no card, no header text
 * and no status chip, and lets the content run to two lines. FeedbackItemRow picks the wrapper and
 * FeedBackItem builds the body. Each attachment goes to FeedBackFilesCompose, and file clicks
 * return through onFiles.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.norbelia.total.R
import com.norbelia.total.bean.FeedbackDto
import com.norbelia.total.bean.FeedbackFiles
import com.norbelia.total.compose.component.feedback.FeedBackFilesCompose
import com.norbelia.total.utils.AGDateUtil

/**
 * Only the collapsed branch wires onClick, so an expanded row ignores taps on its body; attachment
 * taps still reach onFiles in both states.
 */
@Composable
fun FeedbackItemRow(dto: FeedbackDto, expand: Boolean, onClick: () -> Unit, onFiles: (FeedbackFiles) -> Unit) {
    if (expand) {
        FeedBackItem(dto, expand, onFiles)
    } else {
        // The modifier order matters here: the surface background covers the full size, but
        // clickable comes after the 8/4 dp padding, so only the inner card area responds to taps.
        Card(
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 8.dp, vertical = 4.dp)
                .clickable {
                    onClick.invoke()
                }, shape = RoundedCornerShape(12.dp), elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            FeedBackItem(dto, expand, onFiles)
        }
    }

}

/**
 * Holds the shared body for both states. The creation time is multiplied by 1000L before
 * formatting, so a stored value of 1,700,000,000 reaches AGDateUtil as 1,700,000,000,000.
 */
@Composable
private fun FeedBackItem(dto: FeedbackDto, expand: Boolean, onFiles: (FeedbackFiles) -> Unit) {

    // clip follows background and padding, so it rounds only the content inside the 24 dp inset;
    // the background itself stays square.
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(24.dp)
            .clip(RoundedCornerShape(12.dp))
    ) {
        Row(
            Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically
        ) {
            // 类别名称
            if (!expand) {
                Text(
                    text = "ID:${dto.id} ${dto.category}",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            } else {
                // This blank weighted Text keeps the flexible space that the title would take, so
                // the VIP badge stays pushed to the right end of the row when expanded.
                Text(
                    text = "",
                    modifier = Modifier.weight(1f)
                )
            }


            // VIP 标签
            if (dto.freeVip == 1) {
                // The badge appears only when freeVip is exactly 1; any other value shows nothing.
                Text(
                    text = stringResource(R.string.get_free_vip),
                    modifier = Modifier
                        .background(
                            MaterialTheme.colorScheme.primary.copy(
                                alpha = 0.1f
                            ), RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
                )
            }
            // 状态标签
            if (!expand) {
                // Maps the status code to a text color, a chip background at 10% alpha of that
                // same color, and a label. Codes 0, 10, 20 and 30 have their own entries; any
                // other code, e.g. 15 or -1, falls to the unknown label in the error color.
                val (textColor, backgroundColor, text) = when (dto.status) {
                    0 -> Triple(
                        MaterialTheme.colorScheme.outline,
                        MaterialTheme.colorScheme.outline.copy(alpha = 0.1f),
                        stringResource(R.string.status_no_deal)
                    )

                    10 -> Triple(
                        MaterialTheme.colorScheme.tertiary,
                        MaterialTheme.colorScheme.tertiary.copy(alpha = 0.1f),
                        stringResource(R.string.status_in_process)
                    )

                    20 -> Triple(
                        MaterialTheme.colorScheme.secondary,
                        MaterialTheme.colorScheme.secondary.copy(alpha = 0.1f),
                        stringResource(R.string.status_waiting_reply)
                    )

                    30 -> Triple(
                        MaterialTheme.colorScheme.primary,
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                        stringResource(R.string.status_solved)
                    )

                    else -> Triple(
                        MaterialTheme.colorScheme.error,
                        MaterialTheme.colorScheme.error.copy(alpha = 0.1f),
                        stringResource(R.string.status_unknown)
                    )
                }
                // The first padding sits outside the background, which gives an 8 dp gap from the
                // badge or title; the second pads the text inside the tinted chip.
                Text(
                    text = text,
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .background(backgroundColor, RoundedCornerShape(8.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = textColor,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
                )
            }
        }

        // 创建时间
        Text(
            text = AGDateUtil.toFormattedDate(dto.createTime * 1000L),
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyMedium
        )

        // 反馈内容
        Text(
            text = dto.content,
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyLarge,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (expand) 2 else 1
        )
        // 文件列表
        // A plain column: the row itself is an item of the feedback list, a lazy list, which
        // gives its items no height bound to scroll in.
        Column(modifier = Modifier.padding(top = 8.dp)) {
            // Each element of dto.feedBackFiles becomes one row, and an empty list adds none, so
            // the column takes no height apart from its top padding.
            dto.feedBackFiles.forEach { FeedBackFilesCompose(it, onFiles) }
        }
    }
}
