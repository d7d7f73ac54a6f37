/*
 * Draws a full-width, rounded, single-row login button with an icon followed by a label, and
 * animates its shadow depth and fill colour while it is pressed. A single interaction source is
 * created here and handed to the Material Button, so the press state the Button reports drives the
 * elevation and colour animations declared above it. Callers supply only the label and click
 * callback, and optionally the icon and base colour.
 */
package com.norbelia.total.ui.compose.components

import androidx.annotation.DrawableRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

/**
 * 安果一键登录按钮
 * @param text 按钮文本
 * @param iconRes 图标资源ID
 * @param backgroundColor 背景颜色
 * @param onClick 点击回调
 */
@Composable
fun AGOneKeyLoginButton(
    text: String,
    @DrawableRes iconRes: Int = R.mipmap.phone_white,
    backgroundColor: Color = MaterialTheme.colorScheme.primary,
    onClick: () -> Unit
) {
    // Remembered so the same source survives recomposition; a new instance each time would drop
    // the press state mid-gesture.
    val interactionSource = remember { MutableInteractionSource() }
    // Becomes true while a press is in progress, e.g. switching elevation from 8.dp to 2.dp and
    // fill alpha to 0.8.
    val isPressed by interactionSource.collectIsPressedAsState()

    // 按钮高度
    val buttonHeight = 52.dp

    // 按钮内边距
    val horizontalPadding = 0.dp
    // Applied after height(52.dp) in the modifier chain, so the visible rounded surface and its
    // shadow are 52 - 2×4 = 44dp tall.
    val verticalPadding = 4.dp

    // 按钮圆角
    val cornerRadius = 26.dp

    // 按钮水平内边距
    val contentPaddingHorizontal = 20.dp
    // 按钮垂直内边距
    val contentPaddingVertical = 12.dp

    // 根据按压状态改变阴影
    val elevation by animateDpAsState(
        targetValue = if (isPressed) 2.dp else 8.dp,
        label = "buttonElevation"
    )

    // 根据按压状态改变按钮颜色，按压时降低透明度
    val btnColor by animateColorAsState(
        targetValue = if (isPressed) backgroundColor.copy(alpha = 0.8f) else backgroundColor,
        label = "buttonColor"
    )

    // 创建从左到右的渐变色
    val gradientColor = Brush.horizontalGradient(
        colors = listOf(btnColor, btnColor.copy(alpha = 0.85f))
    )

    // The animated elevation feeds both the shadow modifier and the Button's own default
    // elevation, and pressedElevation matches the pressed animation target of 2.dp.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(buttonHeight)
            .padding(
                horizontal = horizontalPadding,
                vertical = verticalPadding
            )
            .shadow(
                elevation = elevation,
                shape = RoundedCornerShape(cornerRadius)
            ),
        interactionSource = interactionSource,
        shape = RoundedCornerShape(cornerRadius),
        colors = ButtonDefaults.textButtonColors(
            backgroundColor = btnColor,
            contentColor = MaterialTheme.colorScheme.onPrimary
        ),
        elevation = ButtonDefaults.elevation(
            defaultElevation = elevation,
            pressedElevation = 2.dp
        ),
        contentPadding = PaddingValues(
            horizontal = contentPaddingHorizontal,
            vertical = contentPaddingVertical
        )
    ) {
        // Filling the width keeps the icon and label left-aligned after the 20dp horizontal
        // content padding rather than centred.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The label doubles as the content description, so screen readers announce the same
            // text that is shown.
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = text,
                modifier = Modifier.size(24.dp)
            )

            // Fixed 12dp gap between the 24dp icon and the label.
            Spacer(modifier = Modifier.width(12.dp))

            // Always uses onPrimary, matching the Button's contentColor, even when a custom
            // backgroundColor is passed.
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }

}
