/*
 * Draws QR codes with ZXing: black modules on white, a small quiet zone. generateQRCodeAsync does
 * the work on the default dispatcher; both return null when the content cannot be encoded.
 */
package com.norbelia.total.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object QRCodeUtils {
    fun generateQRCode(content: String, width: Int = 400, height: Int = 400): Bitmap? = runCatching {
        if (content.isEmpty()) return null
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        val pixels = IntArray(width * height) { i ->
            if (matrix.get(i % width, i / width)) Color.BLACK else Color.WHITE
        }
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }.getOrNull()

    suspend fun generateQRCodeAsync(content: String, width: Int, height: Int): Bitmap? =
        withContext(Dispatchers.Default) { generateQRCode(content, width, height) }
}
