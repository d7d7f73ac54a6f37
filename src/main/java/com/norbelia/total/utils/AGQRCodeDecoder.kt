/*
 * Decodes barcodes and QR codes from a Bitmap or an image URI with zxing, and returns the text as
 * a Kotlin Result. The URI path first reads only the image size, then decodes a downsampled
 * bitmap. It passes that bitmap to the same decoding routine that the Bitmap path uses. That
 * routine tries three binarization strategies in a fixed order, and all of them share one set of
 * hints.
 */
package com.norbelia.total.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result as ZxingResult
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStream

/**
 * QR 码解码工具
 *
 * 使用 zxing 解码 Bitmap 或图片 URI 中的条形码/二维码。
 */
object AGQRCodeDecoder {

    /**
     * These formats are passed to the reader through POSSIBLE_FORMATS, so zxing looks only for
     * these symbologies.
     */
    private val supportedFormats = listOf(
        BarcodeFormat.QR_CODE,
        BarcodeFormat.CODE_128,
        BarcodeFormat.CODE_39,
        BarcodeFormat.EAN_13,
        BarcodeFormat.EAN_8,
        BarcodeFormat.DATA_MATRIX,
        BarcodeFormat.AZTEC
    )

    /**
     * Every decode attempt shares these hints. TRY_HARDER makes zxing search more thoroughly, at
     * the cost of speed.
     */
    private val decodeHints = hashMapOf<DecodeHintType, Any>(
        DecodeHintType.CHARACTER_SET to "UTF-8",
        DecodeHintType.TRY_HARDER to true,
        DecodeHintType.POSSIBLE_FORMATS to supportedFormats
    )

    /**
     * 从 Bitmap 解码条形码（协程化，多策略降级）
     *
     * 按顺序尝试：
     * 1. HybridBinarizer
     * 2. GlobalHistogramBinarizer（适合低对比度）
     * 3. 颜色反转后 HybridBinarizer（适合反色 QR 码）
     */
    suspend fun decodeFromBitmap(bitmap: Bitmap): Result<String> = withContext(Dispatchers.IO) {
        // Copying the pixels and making up to three decode passes are blocking work, so they run
        // on the IO dispatcher.
        decodeFromBitmapInternal(bitmap)
    }

    private fun decodeFromBitmapInternal(bitmap: Bitmap): Result<String> {
        val width = bitmap.width
        val height = bitmap.height
        // The array holds one ARGB int per pixel. For example, a 1000x1000 bitmap needs 1,000,000
        // ints, about 4 MB.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        // All three strategies read from this one luminance source. Only the binarizer wrapped
        // around it changes between attempts.
        val source: LuminanceSource = RGBLuminanceSource(width, height, pixels)
        val reader = MultiFormatReader()

        // 策略1: HybridBinarizer（适合不规则光照）
        try {
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
            val result: ZxingResult = reader.decode(binaryBitmap, decodeHints)
            // Null or empty text counts as a miss, and control moves on to the next strategy.
            result.text?.let { if (it.isNotEmpty()) return Result.success(it) }
        } catch (_: Exception) {
        }

        // 策略2: GlobalHistogramBinarizer（适合低对比度）
        try {
            val binaryBitmap = BinaryBitmap(GlobalHistogramBinarizer(source))
            val result: ZxingResult = reader.decode(binaryBitmap, decodeHints)
            result.text?.let { if (it.isNotEmpty()) return Result.success(it) }
        } catch (_: Exception) {
        }

        // 策略3: 反转颜色（适合反色条码）
        try {
            // The luminance values are flipped so that light-on-dark codes look like normal
            // dark-on-light ones.
            val invertedSource = source.invert()
            val binaryBitmap = BinaryBitmap(HybridBinarizer(invertedSource))
            val result: ZxingResult = reader.decode(binaryBitmap, decodeHints)
            result.text?.let { if (it.isNotEmpty()) return Result.success(it) }
        } catch (_: Exception) {
        }

        // This is reached only when all three attempts threw or gave empty text. Their individual
        // exceptions are dropped, so the caller sees only this one.
        return Result.failure(NoSuchElementException("No barcode found in image"))
    }

    /**
     * 从 URI 解码图片（低内存采样 + 协程）
     *
     * 使用 BitmapFactory.Options.inSampleSize 降采样到目标分辨率，
     * 避免大图内存溢出，推荐用于 QR 码识别场景。
     */
    suspend fun decodeFromUri(
        context: android.content.Context,
        uri: Uri
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // 降采样到目标分辨率 ≈ 1000x1000（兼顾识别精度和内存消耗）
            val targetWidth = 1000
            val targetHeight = 1000
            // A null bitmap means the stream could not be opened or decoded. It becomes a failure
            // rather than an exception.
            val bitmap = decodeSampledBitmapFromUri(context, uri, targetWidth, targetHeight)
                ?: return@withContext Result.failure(
                    IllegalArgumentException("Unable to decode bitmap from uri")
                )

            val result = decodeFromBitmapInternal(bitmap)
            // The pixels were already copied into the IntArray, so the bitmap's memory can be
            // released once decoding returns.
            bitmap.recycle()
            result
        } catch (e: Exception) {
            // Any exception, such as one thrown by the content resolver, is returned as a failure
            // instead of propagating.
            Result.failure(e)
        }
    }

    /**
     * 从 URI 采样解码 Bitmap（内部工具）
     *
     * 通过两次 BitmapFactory.decodeStream 实现：
     * 1. 只读尺寸：inJustDecodeBounds=true（开销极小）
     * 2. 实际解码：inSampleSize=calculated（降采样）
     */
    private fun decodeSampledBitmapFromUri(
        context: android.content.Context,
        uri: Uri,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        var stream: InputStream? = null
        return try {
            // If the resolver gives no stream, the function returns null without attempting a
            // decode.
            stream = context.contentResolver.openInputStream(uri) ?: return null

            // Step 1: 读取原始尺寸
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are allocated. This pass consumes the stream, so the second pass opens a new one.
            BitmapFactory.decodeStream(stream, null, options)
            stream.close()

            // Step 2: 计算采样率
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
            // Without this reset, the second decode would again read only the bounds and return no
            // bitmap.
            options.inJustDecodeBounds = false

            // 重新打开流进行采样解码
            val stream2 = context.contentResolver.openInputStream(uri) ?: run {
                stream.close()
                return null
            }
            val bitmap = try {
                // A decode error yields null, which decodeFromUri reports as a failure.
                BitmapFactory.decodeStream(stream2, null, options)
            } catch (_: Exception) {
                null
            } finally {
                try {
                    stream2.close()
                } catch (_: Exception) {
                }
            }

            bitmap
        } catch (_: Exception) {
            try {
                stream?.close()
            } catch (_: Exception) {
            }
            null
        }
    }

    /**
     * 计算采样率（基于目标尺寸）
     *
     * 原理：将 inSampleSize 设为 2 的幂，令降采样后的尺寸 >= 目标宽高，
     * 这样 BitmapFactory 只加载必要像素，大幅降低内存消耗。
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val (height, width) = options.outHeight to options.outWidth
        var inSampleSize = 1

        // Images that already fit within both target dimensions keep a sample size of 1 and load
        // at full size.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half height and half width at least the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }
        // The result is always a power of two, and each decoded dimension stays at least the
        // requested value.
        return inSampleSize
    }
}
