/*
 * Softens an image without a real blur kernel by shrinking it to an eighth of its size and
 * stretching it back with bilinear filtering, then darkens the result with a translucent black
 * layer. The enlarged copy is drawn onto an ARGB_8888 bitmap taken from Glide's pool, and both
 * intermediate bitmaps are recycled when they are separate objects. The disk cache key, equals and
 * hashCode all use the same two constructor values, so instances built with equal arguments share
 * cached results.
 */
package com.norbelia.total.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class BlurTransformation(
    private val blurRadius: Int = 25,
    private val overlayAlpha: Int = 40
) : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // 1. 模糊处理：先对原图降采样一次，大幅提速
        val scaleFactor = 0.125f // 缩放到 12.5%
        // A 1000x600 source scales to 125x75, while a 5x3 source gives 0x0 after truncation, which
        // is raised to 1x1 because a bitmap cannot have a zero side.
        val w = (toTransform.width * scaleFactor).toInt().coerceAtLeast(1)
        val h = (toTransform.height * scaleFactor).toInt().coerceAtLeast(1)
        
        val scaledBitmap = Bitmap.createScaledBitmap(toTransform, w, h, true)
        
        // 拉伸回原图大小，利用双线性过滤产生平滑感（模拟模糊）
        val resultBitmap = Bitmap.createScaledBitmap(scaledBitmap, outWidth, outHeight, true)
        // The scale call may hand back one of the same objects it was given, so recycling is
        // skipped then, or it would free a bitmap still in use.
        if (scaledBitmap != toTransform && scaledBitmap != resultBitmap) {
            scaledBitmap.recycle()
        }

        // 2. 创建最终的 Bitmap 容器
        val finalBitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(finalBitmap)
        
        // 3. 绘制背景图
        canvas.drawBitmap(resultBitmap, 0f, 0f, null)
        
        // 4. 绘制遮罩层
        val paint = Paint()
        // Alpha runs from 0 to 255, so the default 40 covers the image with black at about 16%
        // opacity.
        paint.color = Color.argb(overlayAlpha, 0, 0, 0)
        canvas.drawRect(0f, 0f, outWidth.toFloat(), outHeight.toFloat(), paint)
        
        // 清理临时 bitmap (如果它不是 finalBitmap)
        if (resultBitmap != finalBitmap) {
            resultBitmap.recycle()
        }
        
        return finalBitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
         messageDigest.update("BlurTransformation($blurRadius,$overlayAlpha)".toByteArray())
    }

    override fun equals(other: Any?): Boolean {
        if (other is BlurTransformation) {
            return other.blurRadius == blurRadius && other.overlayAlpha == overlayAlpha
        }
        return false
    }

    override fun hashCode(): Int {
        // With the defaults this gives 25 * 31 + 40 = 815, which stays consistent with equals.
        return blurRadius * 31 + overlayAlpha
    }
}
