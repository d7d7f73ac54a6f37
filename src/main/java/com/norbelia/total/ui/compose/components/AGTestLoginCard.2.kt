/*
 * Builds the one-line VIP label for a test login card, where a Row centres one white, bold, 12sp
 * Text that puts a crown emoji before a localized string.
 */
package com.norbelia.total.ui.compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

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
