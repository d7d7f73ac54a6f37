/*
 * The weather page's host, opened from the More Features page and from the daily weather
 * notification over the main screen: shows AGWeatherScreen with its activity-scoped view model,
 * which it initialises and which then asks for the location and loads the selected city's weather.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.ui.screen.AGWeatherScreen
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGWeatherViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class SplashWeatherActivity : Hilt_SplashWeatherActivity() {
    private val viewModel: AGWeatherViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initViewModel(this)
        viewModel.initPermission()
        setContent { AGThemeCompose { AGWeatherScreen(viewModel) } }
    }
}
