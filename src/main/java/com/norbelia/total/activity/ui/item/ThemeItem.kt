/*
 * Renders one selectable color-theme tile: a card holding a gradient swatch of the theme's primary
 * and secondary colors above its localized name. The tile is selected only when its theme equals
 * the shared themeTypeState value, and that one flag drives the elevation, border, background,
 * check mark and label styling. The theme's color scheme is built from the model and the system
 * dark-mode flag, and a readable accent is derived from its primary color for the border and
 * label. Clicks go straight to onClick, because the tile never changes selection itself.
 */
package com.norbelia.total.activity.ui.item

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.bean.ThemeModel
import com.norbelia.total.ui.getAccessibleAccentColor
import com.norbelia.total.ui.getThemeForThemeId
import com.norbelia.total.ui.themeTypeState

@Composable
fun ThemeItem(
    model: ThemeModel,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val isDark = isSystemInDarkTheme()
    // Selection is not kept in this composable, so onClick has to update themeTypeState for the
    // highlight to move to another tile.
    val isSelected = model.colorTheme == themeTypeState.value

    // Keyed on the enum ordinal and the dark flag, so the scheme is rebuilt only when the theme or
    // the system dark mode changes.
    val colorScheme = remember(model.colorTheme.ordinal, isDark) {
        getThemeForThemeId(model.colorTheme, isDark)
    }
    // Recomputed whenever the scheme's primary color or the dark flag changes, so the accent
    // follows the scheme that was remembered above.
    val accessibleColor = remember(colorScheme.primary, isDark) {
        getAccessibleAccentColor(colorScheme.primary, isDark)
    }

    // Animates between 4dp when selected and 1dp otherwise instead of jumping; the label only
    // names the animation for tooling.
    val elevation by animateDpAsState(
        targetValue = if (isSelected) 4.dp else 1.dp,
        label = "theme_item_elevation"
    )
    // An unselected tile gets the current app theme's outline color at 40% alpha, so its border
    // stays faint next to the selected one.
    val borderColor by animateColorAsState(
        targetValue = if (isSelected) accessibleColor    // 選中：用可讀的強調色，讓 2dp 邊框可見
                      else MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
        label = "theme_item_border"
    )
    // A selected tile is tinted with its own primary color, at 22% alpha in dark mode and 12% in
    // light mode, a stronger tint so it still shows on a dark surface; unselected tiles use the
    // plain surface color.
    val containerColor by animateColorAsState(
        targetValue = if (isSelected) colorScheme.primary.copy(alpha = if (isDark) 0.22f else 0.12f)
                      else MaterialTheme.colorScheme.surface,
        label = "theme_item_bg"
    )

    val cardShape = RoundedCornerShape(14.dp)
    // The border width switches at once between 2dp and 1dp, while its color and the card's
    // elevation and background animate.
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = containerColor),
        elevation = CardDefaults.cardElevation(defaultElevation = elevation),
        border = BorderStroke(if (isSelected) 2.dp else 1.dp, borderColor)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 主色塊 + 選中勾選
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .shadow(2.dp, RoundedCornerShape(12.dp))
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(colorScheme.primary, colorScheme.secondary)
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The check badge is drawn only for the selected tile, centered on the 44dp
                // swatch.
                if (isSelected) {
                    // 半透明黑圓底 + 白勾，深淺色主題都清晰
                    Box(
                        modifier = Modifier
                            .size(22.dp)
                            .background(Color.Black.copy(alpha = 0.38f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Check,
                            contentDescription = null,
                            modifier = Modifier.size(15.dp),
                            tint = Color.White
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Long theme names are kept to one ellipsized line so every tile keeps the same
            // height; a selected tile's name is bold and in the accessible accent color.
            Text(
                text = stringResource(model.colorName),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
                color = if (isSelected) accessibleColor
                        else MaterialTheme.colorScheme.onSurface,
                fontSize = 11.5.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
