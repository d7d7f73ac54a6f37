/*
 * Writes QR images as PNG files in the cache directory. It checks that AGQRCodeDecoder reads one
 * back to its text and returns a failed Result for a blank image.
 */
package com.norbelia.total.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** T4 scan from an album image: the picked image's QR code is decoded to its text; no code fails. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AGQRCodeDecoderTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Draws a 300 by 300 image pixel by pixel, black wherever the ZXing matrix is set. A null text
     * leaves the image all white.
     */
    private fun png(name: String, text: String?): Uri {
        val size = 300
        val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, size, size) }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (x in 0 until size) for (y in 0 until size) {
            bitmap.setPixel(x, y, if (matrix?.get(x, y) == true) Color.BLACK else Color.WHITE)
        }
        val file = File(context.cacheDir, name)
        // The bitmap is saved as lossless PNG and returned as a file URI for decodeFromUri.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun t4_albumImageDecodesToItsText() = runBlocking {
        val text = "WIFI:S:Home;T:WPA;P:secret;;"
        assertEquals(text, AGQRCodeDecoder.decodeFromUri(context, png("qr.png", text)).getOrThrow())
        assertTrue(AGQRCodeDecoder.decodeFromUri(context, png("blank.png", null)).isFailure)
    }
}
