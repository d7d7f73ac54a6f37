/*
 * AppCompatTextView that carries a RoundViewDelegate and applies it after layout. The
 * three-argument constructor passes defStyleAttr through, and @JvmOverloads generates the shorter
 * forms used by XML inflation and code.
 */
package com.norbelia.total.view.round

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class RoundTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    val delegate: RoundViewDelegate = RoundViewDelegate(this, context, attrs)
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (delegate.isRadiusHalfHeight) {
            // Recomputed on every layout, so a text change that alters the height also updates the
            // radius on the next pass.
            delegate.cornerRadius = height / 2
        } else {
            delegate.setBgSelector()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both sides must already be positive, so a 0x0 view before its first layout keeps the
        // caller's specs.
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
