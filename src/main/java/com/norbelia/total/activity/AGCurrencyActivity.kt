/*
 * Hilt-enabled activity for the exchange-rate screen: onCreate gets an activity-scoped view model,
 * has it load data with this activity as context, then shows CurrencyScreen wrapped in
 * AGThemeCompose.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.currency.CurrencyScreen
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGCurrencyViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * 汇率活动 - 展示汇率信息
 */
@AndroidEntryPoint(AGBaseActivity::class)
class AGCurrencyActivity : Hilt_AGCurrencyActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModels() ties the instance to this activity, so it outlives configuration changes.
        val viewModel: AGCurrencyViewModel by viewModels()
        // This runs on every onCreate, so recreation calls getData again on the retained view
        // model.
        viewModel.getData(this@AGCurrencyActivity)


        setContent {
            AGThemeCompose {
                CurrencyScreen(viewModel, this)
            }
        }
    }

}
