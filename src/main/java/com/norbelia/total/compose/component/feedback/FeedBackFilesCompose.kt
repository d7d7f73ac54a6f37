/*
 * Renders one feedback attachment as a clickable item. When isVideo is exactly 0, NetworkImage
 * draws a rounded 100dp thumbnail loaded from qiniuKey. Any other value shows a small tinted
 * "preview video" label instead. Both branches pass the same FeedbackFiles object back through
 * onShowSwiperImages on tap, so the caller decides how the attachment is opened.
 */
package com.norbelia.total.compose.component.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.norbelia.total.R
import com.norbelia.total.bean.FeedbackFiles
import com.norbelia.total.compose.ext.noneIndicationClickable
import com.norbelia.total.compose.weight.NetworkImage

@Composable
fun FeedBackFilesCompose(files: FeedbackFiles, onShowSwiperImages: (FeedbackFiles) -> Unit) {
    // Only an exact 0 counts as an image; any other value, such as 1 or -1, falls through to the
    // video label.
    when (files.isVideo) {
        0 -> {

            // The 8dp start padding comes before size, so it sits outside the 100dp box, making
            // the item 108dp wide. The 3dp padding comes after size, so it insets the clipped
            // picture to 94dp.
            NetworkImage(
                files.qiniuKey,
                stringResource(R.string.feedback_image),
                Modifier
                    .padding(start = 8.dp)
                    .size(100.dp)
                    .padding(3.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .noneIndicationClickable {
                        onShowSwiperImages(files)
                    }
            )
        }
        else -> {
            // The background is applied after the 8dp start gap but before the inner padding. The
            // tint therefore covers the text and its 8dp/4dp inset, but not the leading gap.
            Text(
                stringResource(R.string.preview_video),
                modifier = Modifier
                    .padding(start = 8.dp)
                    .background(
                        color = MaterialTheme.colorScheme.primary.copy(
                            alpha = 0.1f
                        ),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                    .noneIndicationClickable {
                        onShowSwiperImages(files)
                    },
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontWeight = FontWeight.Bold
                )
            )
        }
    }

}
