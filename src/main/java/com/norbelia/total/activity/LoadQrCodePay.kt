/*
 * Generates a 240x240 QR bitmap from payment content and publishes it, or a retry message on
 * failure, through the activity's states.
 */
package com.norbelia.total.activity

import com.norbelia.total.R
import com.norbelia.total.utils.QRCodeUtils

internal suspend fun loadQrCodePay(codeContent: String, activity: VipOpenActivity) {
    val bitmap = QRCodeUtils.generateQRCodeAsync(codeContent, 240, 240)
    // Assigned even when null, which clears any earlier image.
    activity.qrBitmapState.value = bitmap
    if (bitmap == null) {
        activity.qrErrorState.value = activity.getString(R.string.qr_pay_load_failed_retry)
    }
}
