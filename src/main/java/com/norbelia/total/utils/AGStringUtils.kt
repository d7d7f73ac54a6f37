/*
 * String helpers. getRandomStr picks one of a numbered family of string resources (prefix1,
 * prefix2, …) at random, or gives "" when the app has none under that prefix.
 */
package com.norbelia.total.utils

import android.annotation.SuppressLint
import android.content.Context

object AGStringUtils {

    @SuppressLint("DiscouragedApi")
    @JvmStatic
    fun getRandomStr(context: Context, prefix: String): String {
        val ids = generateSequence(1) { it + 1 }
            .map { context.resources.getIdentifier("$prefix$it", "string", context.packageName) }
            .takeWhile { it != 0 }
            .toList()
        return if (ids.isEmpty()) "" else context.getString(ids.random())
    }
}
