/*
 * Stand-in for the EmptyState view (com.github.farzadfarazmand.emptystate.EmptyState), which no
 * registry here serves: a layout names it and a view binding holds it, nothing sets it up. A plain
 * vertical, centred LinearLayout that shows whatever the layout puts in it.
 */
package com.github.farzadfarazmand.emptystate

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

class EmptyState @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }
}
