/*
 * Provides text composables for the withdrawal application screen: a title, two gift-prefixed
 * promotional lines and an amount prompt. The title and prompt pass a 20 sp bold TextStyle to
 * AGTextWhite and AGText99. The promotional lines use Material3 Text with the theme's onSurface
 * color, so they follow light and dark schemes.
 */
package com.norbelia.total.activity.integral.withdraw

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.ui.compose.AGText99
import com.norbelia.total.ui.compose.AGTextWhite

/**
 * 提现申请页面标题
 */
@Composable
fun RowScope.withdrawTitle() {
    AGTextWhite(
        R.string.withdraw,
        style = androidx.compose.ui.text.TextStyle(
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        ),
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

/**
 * 提现申请页面邀请提示文本
 */
@Composable
fun RowScope.inviteTipText() {
    // The emoji is prepended at composition time, so the localized string from stringResource
    // carries no icon of its own.
    Text(
        text = "🎁 ${stringResource(R.string.earn_points_invite_tip)}",
        modifier = Modifier.padding(vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * 提现申请页面赚取积分文本
 */
@Composable
fun RowScope.earnPointsText() {
    // Uses the same prefix as the invite tip but at 13 sp with no padding, making it the smaller
    // secondary line.
    Text(
        text = "🎁 ${stringResource(R.string.earn_points)}",
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * 提现申请页面输入金额提示
 */
@Composable
fun amountHintText() {
    AGText99(
        R.string.please_input_amount,
        style = androidx.compose.ui.text.TextStyle(
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        ),
        modifier = Modifier.padding(vertical = 8.dp)
    )
}
