/*
 * Stand-in for SmartRefreshLayout's Material header (com.scwang.smart.refresh.header.MaterialHeader):
 * the only served build (2.1.0) is Android Support bytecode, which this AndroidX build cannot run.
 * A refresh header on the served kernel: a round progress indicator in the middle of the space the
 * pull opens, fading in as it is pulled, spinning while the refresh runs, in the layout's primary
 * colour.
 */
package com.scwang.smart.refresh.header

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.simple.SimpleComponent

class MaterialHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SimpleComponent(context, attrs, 0), RefreshHeader {
    private val progress = ProgressBar(context).apply {
        isIndeterminate = true
        alpha = 0f
    }

    init {
        mSpinnerStyle = SpinnerStyle.Translate
        val dp = resources.displayMetrics.density
        addView(progress, RelativeLayout.LayoutParams((36 * dp).toInt(), (36 * dp).toInt()).apply {
            addRule(CENTER_IN_PARENT)
        })
        minimumHeight = (60 * dp).toInt()
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        progress.alpha = percent.coerceIn(0f, 1f)
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        progress.alpha = 1f
    }

    override fun setPrimaryColors(vararg colors: Int) {
        if (colors.isNotEmpty()) progress.indeterminateTintList = ColorStateList.valueOf(colors[0])
    }
}
