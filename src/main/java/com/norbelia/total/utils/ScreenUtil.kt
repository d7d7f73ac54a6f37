/*
 * Screen measures: dp to pixels for a context's density (or the app's), the screen width in
 * pixels, and whether the screen counts as large (smallest width of 600 dp or more).
 */
package com.norbelia.total.utils

import android.content.Context
import com.norbelia.total.AGBase

object ScreenUtil {
    fun dp2px(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dp2px(dp: Int): Float = dp2px(AGBase.mContext, dp).toFloat()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun isLargeScreen(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600
}
