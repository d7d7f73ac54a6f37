/*
 * Renders one role preset, picked by index from the shared list, as a rounded clickable chip in a
 * lazy list. The chip reads the shared text state to decide whether to highlight itself. When
 * clicked, it writes its preset's description into that same state. Every chip built on the same
 * state therefore re-renders, and each one whose description now matches the text shows as
 * selected.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class RolePresetItemContent(
    private val items: List<RolePreset>,
    private val textState: MutableState<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie in 0 until items.size; any other value makes the list lookup throw.
        val preset = items[index]
        var selectedRoleText = textState
        // A preset is selected when the edited text equals its description
        var isSelected = selectedRoleText.value == preset.description
        val shape = RoundedCornerShape(16.dp)
        // Selected chips get the primary color at 10% alpha as their fill, while unselected chips
        // use the plain surface color.
        val containerColor = if (isSelected) {
            MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
        } else {
            MaterialTheme.colorScheme.surface
        }
        // Both states use the same 1 dp border, and only its color changes: primary when selected,
        // fully transparent otherwise.
        val borderColor = if (isSelected) {
            MaterialTheme.colorScheme.primary
        } else {
            Color.Transparent
        }
        val border = BorderStroke(1.dp, borderColor)
        // The lambda is remembered per preset, so recomposition reuses it until a different preset
        // appears at this index. Clicking replaces the whole text with the description, which
        // recomposes every chip that reads the state.
        val onClick = remember(preset) {
            { selectedRoleText.value = preset.description }
        }
        Surface(
            border = border,
            color = containerColor,
            modifier = Modifier
                .height(32.dp)
                .clickable(onClick = onClick),
            shape = shape
        ) {
            var modifier = Modifier.padding(horizontal = 12.dp)
            val contentAlignment = Alignment.Center
            Box(
                modifier = modifier,
                contentAlignment = contentAlignment
            ) {
                // The text color follows the border: primary when selected, onSurface otherwise.
                var textColor = if (isSelected) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurface
                }
                var style = MaterialTheme.typography.bodyMedium
                var presetName = preset.name
                Text(
                    text = presetName,
                    style = style,
                    color = textColor
                )
            }
        }
    }
}
