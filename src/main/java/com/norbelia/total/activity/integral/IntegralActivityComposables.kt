/*
 * Supplies stateless Compose text and icon pieces for the points recharge screen. Several are
 * declared on RowScope, so they can only be emitted inside a Row, such as a button's content.
 * Colors here come from the Material 2 theme's colors object rather than the Material 3
 * colorScheme used elsewhere in this package, so they follow whichever Material 2 MaterialTheme is
 * in scope.
 */
package com.norbelia.total.activity.integral

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

@Composable
fun RowScope.renderLoginNowText() {
    Text(
        stringResource(R.string.login_now),
        color = MaterialTheme.colors.onSurface,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun RowScope.renderQrCodeSaveText() {
    Text(
        stringResource(R.string.qr_code_save)
    )
}

@Composable
fun renderIntegralBackIcon() {
    // The description "Back" is a fixed English string rather than a resource, so screen readers
    // announce it the same way in every locale.
    Icon(
        imageVector = Icons.Default.ArrowBack, // 返回图标
        contentDescription = "Back",  // 无障碍描述
        tint = MaterialTheme.colors.onSurface  // 图标颜色
    )
}

@Composable
fun RowScope.renderCustomPayButtonText() {
    Text(
        stringResource(R.string.integral_custom_pay_btn),
        color = MaterialTheme.colors.onSurface
    )
}

@Composable
fun renderRechargeIntegralText() {
    // The two resources are joined directly with no separator, so any space between the words has
    // to come from the strings themselves.
    Text(
        stringResource(R.string.recharge) + stringResource(R.string.integral),
        color = MaterialTheme.colors.onSurface,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun RowScope.renderPhoneSyncVipStatusText() {
    Text(
        stringResource(R.string.login_phone_sync_vip_status),
        fontSize = 13.sp, // 小号字体
        fontWeight = FontWeight.Medium
    )

}

@Composable
fun renderIntegralHistoryIcon() {
    Icon(
        imageVector = Icons.Default.History,
        contentDescription = "History",
        tint = MaterialTheme.colors.onSurface
    )
}

@Composable
fun RowScope.renderDialogCancelText() {
    Text(stringResource(R.string.dialog_cancel))
}

@Composable
fun renderCustomMoneyHintText() {
    Text(stringResource(R.string.integral_custom_money_hint))
}

@Composable
fun RowScope.renderPayFinishOkText() {
    Text(
        stringResource(R.string.pay_finish_ok),
        color = MaterialTheme.colors.onSurface
    )
}
