/*
 * Supplies three button labels as 14 sp Material 3 text from string resources, each taking a
 * RowScope so it fits a button's row content.
 */
package com.norbelia.total.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norbelia.total.R

@Composable
private fun saveQrcodeButtonText(scope: RowScope) {
    // maxLines = 1 keeps the label on one line even when a long translation would wrap.
    Text(
        text = stringResource(R.string.wechat_mp_save_qrcode),
        fontSize = 14.sp,
        maxLines = 1
    )
}

@Composable
private fun openWechatButtonText(scope: RowScope) {
    // Bold sets this label apart from the save label.
    Text(
        text = stringResource(R.string.wechat_mp_open_wechat),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1
    )
}

@Composable
private fun loginNowButtonText(scope: RowScope) {
    // With no maxLines here, a long localized label can wrap.
    Text(
        text = stringResource(R.string.login_now),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}
