/*
 * Wraps the view model's openNoti call as a no-argument function object for callers.
 */
package com.norbelia.total.activity.ui.screen

import com.norbelia.total.viewmodel.AGWeatherViewModel

class AGWeatherScreenOpenNotiAction(private val viewModel: AGWeatherViewModel): Function0<Unit>{
    override fun invoke() {
        viewModel.openNoti()
    }

}
