/*
 * Loads the WeChat MP bind QR code into caller-owned Compose state. When logged in, it fetches the
 * QR data on the IO dispatcher. It then either runs the bound-success handler, renders a 240×240
 * bitmap, or sets an error message. The loading, bitmap, error, data and login flags are all
 * written here for the UI to read.
 */
package com.norbelia.total.dialog

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import com.norbelia.total.R
import com.norbelia.total.interfacee.net.AGWeChatMPQRCodeData
import com.norbelia.total.net.api.BaseApi
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.QRCodeUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadWeChatMPBindQrCode(
    handleBoundSuccess: () -> Unit,
    context: Context,
    isLoggedIn: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    qrBitmap: MutableState<Bitmap?>,
    errorMessage: MutableState<String?>,
    qrData: MutableState<AGWeChatMPQRCodeData?>,
) {
    // Logged out: clear loading, bitmap and error so no stale QR or message stays visible, and
    // make no request.
    if (!isLoggedIn.value) {
        isLoading.value = false
        qrBitmap.value = null
        errorMessage.value = null
        return
    }
    isLoading.value = true
    errorMessage.value = null
    qrBitmap.value = null
    try {
        val response = withContext(Dispatchers.IO) {
            BaseApi.v2UserAPi.getWeChatMPBindQRCode()
        }
        val data = response.data
        if (response.isSuccess && data != null) {
            qrData.value = data
            // Already bound means there is nothing to scan, so the success handler runs and no
            // bitmap is made.
            if (data.is_bound) {
                handleBoundSuccess()
            } else {
                // Fall back to the display URL when no QR URL is given
                val qrContent = data.qr_url.ifBlank { data.show_url }
                // If both URLs are blank the content is empty, and the retry tip is shown.
                if (qrContent.isNotEmpty()) {
                    val bitmap = QRCodeUtils.generateQRCodeAsync(qrContent, 240, 240)
                    qrBitmap.value = bitmap
                    if (bitmap == null) {
                        errorMessage.value =
                            context.getString(R.string.wechat_mp_qr_retry_tip)
                    }
                } else {
                    errorMessage.value =
                        context.getString(R.string.wechat_mp_qr_retry_tip)
                }
            }
        } else {
            // A 401 or 40100 code, or a local logged-out state, sets isLoggedIn to false instead
            // of showing an error. Other failures show the server message, or the retry tip when
            // it is blank.
            val isAuthError = response.code == 401 || response.code == 40100
            if (isAuthError || !AGV2UserUtils.isLogin()) {
                isLoggedIn.value = false
            } else {
                errorMessage.value = response.message.ifBlank { context.getString(R.string.wechat_mp_qr_retry_tip) }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        errorMessage.value = context.getString(R.string.wechat_mp_qr_retry_tip)
    } finally {
        // Runs after success, failure and exceptions alike, so the loading flag is always cleared.
        isLoading.value = false
    }
}
