/*
 * Renders a full-width, pill-shaped login button with an optional leading icon and a label, whose
 * shadow depth and fill color animate while it is pressed. A shared interaction source feeds the
 * pressed state to both animations and to the Button itself. The text color is picked by matching
 * the given background against the theme's primary, secondary and tertiary colors.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 统一风格登录按钮（圆角阴影，着重色）
 */
@Composable
fun AGLoginButton(
    text: String,
    @DrawableRes iconRes: Int,
    backgroundColor: Color,
    onClick: () -> Unit
) {
    // Remembered so the same source survives recomposition; it is passed to Button, so presses
    // reported by the button drive the pressed state read here.
    val interaction = remember { MutableInteractionSource() }
    val pressed = interaction.collectIsPressedAsState()
    // Animates between 6.dp at rest and 2.dp while pressed; the current value feeds both the
    // shadow modifier and the button's default elevation.
    val elevation = animateDpAsState(
        targetValue = if (pressed.value) 2.dp else 6.dp,
        label = "buttonElevation"
    )
    // While pressed the fill fades to 80% of the given color's alpha, so an opaque color becomes
    // alpha 0.8, and it returns to the given color on release.
    val animatedBackgroundColor = animateColorAsState(
        targetValue = if (pressed.value) backgroundColor.copy(alpha = 0.8f) else backgroundColor,
        label = "buttonColor"
    )

    // 根据背景色选择合适的文字/图标颜色
    val isPrimary = backgroundColor == MaterialTheme.colorScheme.primary
    val isSecondary = backgroundColor == MaterialTheme.colorScheme.secondary
    val isTertiary = backgroundColor == MaterialTheme.colorScheme.tertiary
    // Matching uses exact equality with the unanimated backgroundColor, so only the theme's own
    // primary, secondary or tertiary color picks its paired on-color; any other color, such as
    // Color.Red, gets white content.
    val contentColor = when {
        // primary/onPrimary, secondary/onSecondary, tertiary/onTertiary
        isPrimary -> MaterialTheme.colorScheme.onPrimary
        isSecondary -> MaterialTheme.colorScheme.onSecondary
        isTertiary -> MaterialTheme.colorScheme.onTertiary
        else -> Color.White
    }

    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .padding(vertical = 4.dp)
            .shadow(
                elevation = elevation.value,
                shape = RoundedCornerShape(26.dp)
            ),
        interactionSource = interaction,
        elevation = ButtonDefaults.elevation(
            defaultElevation = elevation.value,
            pressedElevation = 2.dp
        ),
        shape = RoundedCornerShape(26.dp),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = animatedBackgroundColor.value,
            contentColor = contentColor
        )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A resource id of 0 or less skips both the icon and its 12.dp gap, leaving the text
            // alone at the start of the row.
            if (iconRes > 0) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = text,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
            }
            Text(
                text = text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                color = contentColor
            )
        }
    }
}
