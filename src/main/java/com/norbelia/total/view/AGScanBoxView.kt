/*
 * The viewfinder drawn over the camera preview of the scan screen: the area outside a centred
 * square is dimmed, the square gets corner marks, and a scan line sweeps down it.
 */
package com.norbelia.total.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The view redraws itself for as long as it is drawn; all geometry is worked out again in each
 * onDraw from the current width and height.
 */
class AGScanBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val maskPaint = Paint().apply { color = Color.argb(0x99, 0, 0, 0) }
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x21, 0x96, 0xF3); strokeWidth = 4 * resources.displayMetrics.density
    }
    /**
     * Distance of the scan line below the box's top, in pixels; each frame moves it on, and it
     * stays within 0 up to side.
     */
    private var lineOffset = 0f

    override fun onDraw(canvas: Canvas) {
        // The box side is 70% of the shorter edge: on a 1000×1600 view, side is 700 and the box
        // spans x 150..850 and y 450..1150.
        val side = minOf(width, height) * 0.7f
        val box = RectF((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2)
        // Four rectangles (above, below, left, right of the box) meet without overlapping, so the
        // mask is painted once everywhere outside the box.
        canvas.drawRect(0f, 0f, width.toFloat(), box.top, maskPaint)
        canvas.drawRect(0f, box.bottom, width.toFloat(), height.toFloat(), maskPaint)
        canvas.drawRect(0f, box.top, box.left, box.bottom, maskPaint)
        canvas.drawRect(box.right, box.top, width.toFloat(), box.bottom, maskPaint)
        // Each corner arm is an eighth of the side; the signs of dx and dy point it inward, so the
        // top-right corner draws left and down.
        val c = side / 8
        for ((x, y, dx, dy) in listOf(
            listOf(box.left, box.top, c, c), listOf(box.right, box.top, -c, c),
            listOf(box.left, box.bottom, c, -c), listOf(box.right, box.bottom, -c, -c)
        )) {
            canvas.drawLine(x, y, x + dx, y, cornerPaint)
            canvas.drawLine(x, y, x, y + dy, cornerPaint)
        }
        // Each frame adds side/60 and the modulo wraps it back to the top: with side 700 it steps
        // about 11.7 px and crosses the box in 60 frames.
        lineOffset = (lineOffset + side / 60) % side
        canvas.drawLine(box.left, box.top + lineOffset, box.right, box.top + lineOffset, cornerPaint)
        // Asks for the next frame about 16 ms later, which keeps the scan line moving.
        postInvalidateDelayed(16)
    }
}
