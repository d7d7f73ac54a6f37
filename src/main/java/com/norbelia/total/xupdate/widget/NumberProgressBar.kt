/*
 * The update dialog's download bar: a filled bar for progress out of max with the percentage
 * written at its end.
 */
package com.norbelia.total.xupdate.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class NumberProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Both setters call invalidate, so a new value is shown on the next frame.
     */
    var max = 100
        set(value) { field = value; invalidate() }
    /**
     * The value is clamped against max when it is set: with max 100, setting 130 stores 100.
     */
    var progress = 0
        set(value) { field = value.coerceIn(0, max); invalidate() }

    private val density = resources.displayMetrics.density
    private val reached = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x21, 0x96, 0xF3) }
    private val unreached = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xCC, 0xCC, 0xCC) }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = reached.color; textSize = 12 * density }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is whatever the parent offers; the height is always 20 dp.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (20 * density).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        // The percentage is truncated by integer division (37 of 120 gives 3700/120 = 30%); a max
        // of 0 shows 0% and never divides.
        val label = "${if (max > 0) progress * 100 / max else 0}%"
        val textWidth = text.measureText(label)
        // The bar stops short of the label plus a 4 dp gap.
        val barEnd = width - textWidth - 4 * density
        val cy = height / 2f
        // Example: with barEnd 300 and progress 50 of 100, the filled part ends at 150.
        val split = if (max > 0) barEnd * progress / max else 0f
        // Both parts of the bar are 2 dp tall and centred on cy.
        canvas.drawRect(0f, cy - density, split, cy + density, reached)
        canvas.drawRect(split, cy - density, barEnd, cy + density, unreached)
        // Moving the baseline by minus half of ascent plus descent centres the text vertically on
        // cy.
        canvas.drawText(label, barEnd + 4 * density, cy - (text.ascent() + text.descent()) / 2, text)
    }
}
