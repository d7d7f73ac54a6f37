/*
 * LinearLayout version of the round containers, with the same delegate wiring: after layout it
 * sets the radius or calls setBgSelector, and measuring can optionally be square.
 */
package com.norbelia.total.view.round

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class RoundLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val delegate = RoundViewDelegate(this, context, attrs)
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (delegate.isRadiusHalfHeight) {
            // Integer halving: a 45 px tall row gets radius 22, rounded down.
            delegate.cornerRadius = height / 2
        } else {
            delegate.setBgSelector()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (delegate.isWidthHeightEqual && width > 0 && height > 0) {
            // The larger side wins: 120x80 gives an EXACTLY spec of 120 for both axes, so the
            // layout is measured as 120x120.
            val measureSpec = MeasureSpec.makeMeasureSpec(
                width.coerceAtLeast(height),
                MeasureSpec.EXACTLY
            )
            super.onMeasure(measureSpec, measureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
