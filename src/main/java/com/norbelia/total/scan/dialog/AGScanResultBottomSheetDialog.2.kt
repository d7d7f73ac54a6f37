/*
 * Supplies the label text for each action button in the scan result bottom sheet, one composable
 * per action, each showing a single string resource in one of two looks. Prominent actions use 15
 * sp bold white text, and secondary actions use 13 or 14 sp text in the inherited colour. Every
 * function takes a RowScope, so its signature matches a RowScope.() -> Unit content slot.
 */
package com.norbelia.total.scan.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.ui.COLOR_WHITE

// 扫描结果底部弹出框（Compose层）中各按钮的文字
@Composable
fun copyLink(scope: RowScope) {
    // No colour is set, so the material Text falls back to the surrounding LocalContentColor, and
    // the enclosing button decides the tint.
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_copy_link),
    )
}

@Composable
fun productCompare(scope: RowScope) {
    // The fixed white does not follow the surrounding content colour, so this label stays white on
    // any background it is placed on.
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_product_compare),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun copyBarcode(scope: RowScope) {
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_copy_barcode),
    )
}

@Composable
fun openInApp(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_open_in_app),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun copyText(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_copy_text),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun dialPhoneCompact(scope: RowScope) {
    // Uses the same string as dialPhone but at 14 sp in the inherited colour, so a caller can pick
    // the plain style instead of the bold white one.
    Text(
        fontSize = 14.sp,
        text = stringResource(R.string.ag_scan_btn_dial_phone),
    )
}

@Composable
fun copyPassword(scope: RowScope) {
    // At 14 sp, this label sits between the 13 sp secondary labels and the 15 sp prominent ones.
    Text(
        fontSize = 14.sp,
        text = stringResource(R.string.ag_scan_btn_copy_password),
    )
}

@Composable
fun openInBrowser(scope: RowScope) {
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_open_in_browser),
    )
}

@Composable
fun connectWifi(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_connect_wifi),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun saveContact(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_save_contact),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun dialPhone(scope: RowScope) {
    // Shares its string resource with dialPhoneCompact, so changing that resource changes both
    // labels.
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_dial_phone),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun productSearch(scope: RowScope) {
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_product_search),
    )
}

@Composable
fun sendEmail(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_send_email),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun sendSms(scope: RowScope) {
    Text(
        fontSize = 15.sp,
        color = COLOR_WHITE,
        text = stringResource(R.string.ag_scan_btn_send_sms),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun searchWeb(scope: RowScope) {
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_search_web),
    )
}

@Composable
fun share(scope: RowScope) {
    // Like the other 13 sp labels, it takes its colour from the enclosing content.
    Text(
        fontSize = 13.sp,
        text = stringResource(R.string.ag_scan_btn_share),
    )
}
