/*
 * Rounded background of the Round* views: the view's background colour (taken when it is a plain
 * colour) drawn with cornerRadius pixels of rounding; setting cornerRadius or calling
 * setBgSelector redraws it. rv_isRadiusHalfHeight (pill shape) and rv_isWidthHeightEqual (square)
 * come from the view's XML attributes in the app namespace.
 */
package com.norbelia.total.view.round

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

class RoundViewDelegate(private val view: View, context: Context, attrs: AttributeSet?) {
    private val backgroundColor: Int = (view.background as? ColorDrawable)?.color ?: 0

    val isRadiusHalfHeight: Boolean = attrs?.getAttributeBooleanValue(NS, "rv_isRadiusHalfHeight", false) ?: false

    val isWidthHeightEqual: Boolean = attrs?.getAttributeBooleanValue(NS, "rv_isWidthHeightEqual", false) ?: false

    var cornerRadius: Int = 0
        set(value) {
            field = value
            setBgSelector()
        }

    fun setBgSelector() {
        view.background = GradientDrawable().apply {
            setColor(backgroundColor)
            cornerRadius = this@RoundViewDelegate.cornerRadius.toFloat()
        }
    }

    private companion object {
        const val NS = "http://schemas.android.com/apk/res-auto"
    }
}
