/*
 * Builds two button captions for the login sheet: a bold white switch-to-login label, and a row
 * pairing the WeChat icon with a green save-QR prompt. Both need a RowScope receiver, so callers
 * place them inside a row content lambda such as a Button's.
 */
package com.norbelia.total.bottomsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.ui.COLOR_579647
import com.norbelia.total.ui.COLOR_WHITE

@Composable
private fun RowScope.switchToLoginLabel() {
    Text(
        text = stringResource(R.string.switch_to_login),
        color = COLOR_WHITE,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun RowScope.saveQrWechatLabel() {
    // The nested Row keeps icon and text together as one start-aligned group, centred vertically
    // so the 18dp icon lines up with the 14sp text.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Color.Unspecified draws the mipmap in its own colours instead of tinting it; the null
        // description leaves the meaning to the adjacent text.
        Icon(
            painter = painterResource(R.mipmap.wechat),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.Unspecified
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.save_qr_and_open_wechat),
            color = COLOR_579647,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
