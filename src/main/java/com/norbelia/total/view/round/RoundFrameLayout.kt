/*
 * Wraps FrameLayout with a RoundViewDelegate read from the same XML attributes. After each layout
 * it either sets the delegate's radius to half the height or calls setBgSelector, and while
 * measuring it can force a square size.
 */
package com.norbelia.total.view.round

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class RoundFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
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
        // width and height come from the last layout, so the very first measure pass always takes
        // the normal branch.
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
