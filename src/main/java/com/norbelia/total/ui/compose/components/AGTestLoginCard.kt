/*
 * Draws a card with a header row and two full-width login buttons, and hands each button's click
 * straight to a caller-supplied lambda without keeping any state of its own. Every color is chosen
 * during composition from MaterialTheme.colors.isLight, so the card switches palettes whenever the
 * enclosing Material theme changes between light and dark. Test tags on the card and on both
 * buttons let UI tests find them. The Column stacks the header, the VIP button and the
 * normal-login button in that order.
 */
package com.norbelia.total.ui.compose.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R

/**
 * AG 内测环境登录卡片。
 *
 * @param modifier 外层容器修饰符。
 * @param onVipLogin 点击 VIP 登录按钮的回调。
 * @param onNormalLogin 点击「普通账号登录」按钮的回调。
 */
@Composable
fun AGTestLoginCard(
    modifier: Modifier = Modifier,
    onVipLogin: () -> Unit,
    onNormalLogin: () -> Unit,
) {
    // The flag comes from the nearest Material (version 1) theme, not from Material 3, so it
    // follows AGThemeCompose's outer MaterialTheme when the card sits inside it.
    val isLightTheme = MaterialTheme.colors.isLight
    // The background and the secondary text each have a light and a dark value, while the border
    // color is the same in both modes.
    val cardBackgroundColor = if (isLightTheme) Color(0xFFFFF9E6) else Color(0xFF2E261A)
    val cardBorderColor = Color(0xFFFAAD14)
    val secondaryTextColor = if (isLightTheme) Color(0xFF8C8C8C) else Color(0xFFA6A6A6)
    // The caller's modifier comes first in the chain, so any padding it carries is applied outside
    // the fillMaxWidth and the tagged card.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .semantics { testTag = "ag_test_login_card" },
        shape = RoundedCornerShape(14.dp),
        backgroundColor = cardBackgroundColor,
        border = BorderStroke(1.dp, cardBorderColor),
        elevation = 2.dp,
    ) {
        // spacedBy places a 10 dp gap only between the children (header, VIP button, normal
        // button), and none above the first or below the last.
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween sends the label group to the start edge and the tip text to the end
            // edge of the full-width row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Grouping the emoji and the label in an inner Row makes SpaceBetween treat them
                // as one item, so the 4 dp spacer always stays between them.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "🧪",
                        fontSize = 14.sp,
                    )
                    Spacer(Modifier.width(4.dp))
                    // The label's color is set here and has its own light and dark values,
                    // separate from the card's secondary text color.
                    Text(
                        text = stringResource(R.string.test_env_ai_channel),
                        color = if (isLightTheme) Color(0xFFD46B08) else Color(0xFFFFC069),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Only this tip text uses the shared secondaryTextColor.
                Text(
                    text = stringResource(R.string.test_env_direct_login_tip),
                    color = secondaryTextColor,
                    fontSize = 11.sp,
                )
            }
            // The height is fixed at 42 dp and the vertical content padding is zero, so the text
            // has the full height to use, and a click calls onVipLogin directly.
            Button(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp)
                    .semantics { testTag = "test_vip_login_btn" },
                elevation = ButtonDefaults.elevation(
                    defaultElevation = 1.dp,
                    pressedElevation = 3.dp,
                ),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFFFA8C16),
                    contentColor = Color.White,
                ),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(
                    horizontal = 8.dp,
                    vertical = 0.dp,
                ),
                onClick = onVipLogin,
            ) {
                // One line with an ellipsis keeps a long localized label from wrapping, since the
                // button height is fixed.
                Text(
                    text = stringResource(R.string.test_login_vip),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // In the outlined variant only the background and the text color depend on the theme,
            // while the 1 dp border and the content color stay fixed; a lower elevation keeps it
            // visually beneath the VIP button.
            OutlinedButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp)
                    .semantics { testTag = "test_normal_login_btn" },
                elevation = ButtonDefaults.elevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 2.dp,
                ),
                shape = RoundedCornerShape(10.dp),
                border = BorderStroke(1.dp, Color(0xFF1890FF)),
                colors = ButtonDefaults.outlinedButtonColors(
                    backgroundColor = if (isLightTheme) Color(0xFFE6F7FF) else Color(0xFF11263C),
                    contentColor = Color(0xFF1890FF),
                ),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(
                    horizontal = 8.dp,
                    vertical = 0.dp,
                ),
                onClick = onNormalLogin,
            ) {
                // The inner Row centers the single Text horizontally and vertically inside the
                // button's content area.
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This Text sets its own color, which takes priority over the button's
                    // contentColor, and the emoji is joined in front of the localized string, so
                    // it comes first in every language.
                    Text(
                        text = "👤 " + stringResource(R.string.test_login_normal),
                        color = if (isLightTheme) Color(0xFF096DD9) else Color(0xFF69C0FF),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/*
 * Builds the one-line VIP label for a test login card, where a Row centres one white, bold, 12sp
 * Text that puts a crown emoji before a localized string.
 */

/**
 * 测试登录卡片中的 VIP 标签行。
 */
@Composable
fun vipLoginLabel() {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // Setting maxLines to 1 with Ellipsis cuts long translations short with a trailing
        // ellipsis instead of wrapping.
        Text(
            text = "👑 ${stringResource(R.string.test_login_vip)}",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
