/*
 * Draws one tappable city suggestion in a lazy list, taking its text from items at index. A tap
 * copies that city into the shared inputCityText state, which the caller also reads.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.AddCityDialogItemContent(
    index: Int,
    items: List<String>,
    isValidating: Boolean,
    inputCityText: MutableState<String>
) {
    val city = items[index]
    // One shape object serves both clip and Surface, so the click area and the background share
    // the same rounded corners.
    val surfaceShape = RoundedCornerShape(16.dp)

    Surface(
        modifier = Modifier
            .clip(surfaceShape)
            .clickable(enabled = !isValidating) {
                // Clicks are disabled while isValidating is true, so the input text cannot be
                // replaced during that time.
                inputCityText.value = city
            },
        shape = surfaceShape,
        color = MaterialTheme.colorScheme.surface
    ) {
        Text(
            text = city,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
