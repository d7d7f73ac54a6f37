/*
 * Shows a compact banner telling the user which channel a verification code was sent through, with
 * its look chosen by the exact string in verifyWay. The WeChat case uses the fixed COLOR_579647
 * tint and can add a tappable action on the right. The SMS case derives its colours from the
 * current Material theme's primary colour. Any other value draws nothing. The caller's modifier is
 * applied first, before width, background, border and padding, so it wraps the whole banner.
 */
package com.norbelia.total.ui.compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.ui.COLOR_579647

/**
 * onOpenWeChat is used only in the "wechat_mp" branch and is ignored for "sms". When it is null,
 * the WeChat banner shows its message with no action text.
 */
@Composable
fun AGVerifyCodeDeliveryBanner(
    verifyWay: String,
    modifier: Modifier = Modifier,
    onOpenWeChat: (() -> Unit)? = null,
) {
    // Matching is exact and case-sensitive. Any value other than these two literals, including an
    // empty string or a different casing, falls into the else branch, which emits no layout and
    // takes up no space.
    when (verifyWay) {
        "wechat_mp" -> {
            // The background and border share one rounded shape, so the 0.8dp outline follows the
            // 8dp corners of the fill. Padding comes after both, so it insets the content without
            // shrinking the tinted area.
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .background(
                        color = COLOR_579647.copy(alpha = 0.1f),
                        shape = RoundedCornerShape(8.dp),
                    )
                    .border(
                        width = 0.8.dp,
                        color = COLOR_579647.copy(alpha = 0.3f),
                        shape = RoundedCornerShape(8.dp),
                    )
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) makes this inner row take all width left over after the action text.
                // A long message then wraps inside it instead of pushing the action off the
                // banner's end.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(id = R.mipmap.wechat),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = stringResource(R.string.wechat_code_sent_short_tip),
                        color = COLOR_579647,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                    )
                }
                // The spacer sits inside the let block, so the 8dp gap exists only when an action
                // is shown. The callback is passed straight to clickable, which makes only the
                // text tappable, not the whole banner.
                onOpenWeChat?.let { click ->
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.wechat_mp_code_open_wechat),
                        modifier = Modifier.clickable(onClick = click),
                        color = COLOR_579647,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }

        "sms" -> {
            // Both alpha values are taken from this single colour. The fill is at 0.12 and the
            // border at 0.35, so the banner follows theme changes, including dark theme.
            val tint = MaterialTheme.colorScheme.primary
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .background(
                        color = tint.copy(alpha = 0.12f),
                        shape = RoundedCornerShape(8.dp),
                    )
                    .border(
                        width = 0.8.dp,
                        color = tint.copy(alpha = 0.35f),
                        shape = RoundedCornerShape(8.dp),
                    )
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is tinted to match the text, unlike the WeChat Image, which draws its
                // painter in its own colours. Its description is null because the text beside it
                // carries the meaning.
                Icon(
                    imageVector = Icons.Default.Sms,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = tint,
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = stringResource(R.string.sms_code_sent_short_tip),
                    color = tint,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                )
            }
        }

        else -> Unit
    }
}
