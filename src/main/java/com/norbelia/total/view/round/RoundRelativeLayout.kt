/*
 * RelativeLayout with the same RoundViewDelegate wiring as the other round views. Here measuring
 * always runs the inherited pass with the caller's specs first, then measures again with either a
 * square spec or the original specs.
 */
package com.norbelia.total.view.round

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class RoundRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    val delegate = RoundViewDelegate(this, context, attrs)
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (delegate.isRadiusHalfHeight) {
            delegate.cornerRadius = height / 2
        } else {
            delegate.setBgSelector()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The check reads width and height from the previous layout, not from the pass just run,
        // so it stays false until the view has been laid out once.
        if (delegate.isWidthHeightEqual && width > 0 && height > 0) {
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
