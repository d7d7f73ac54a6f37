/*
 * Opens the tools of the More Features page: the weather page (hosted by SplashWeatherActivity)
 * and the currency converter.
 */
package com.norbelia.total.utils

import android.content.Context
import android.content.Intent
import com.norbelia.total.activity.AGCurrencyActivity
import com.norbelia.total.activity.SplashWeatherActivity

object MoreFunctionPageUtils {

    fun openWeather(context: Context) {
        context.startActivity(Intent(context, SplashWeatherActivity::class.java))
    }

    fun openCurrency(context: Context) {
        context.startActivity(Intent(context, AGCurrencyActivity::class.java))
    }
}
