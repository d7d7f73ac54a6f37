/*
 * Shows a Compose about page built from admin parameters that the view model loads. It also routes
 * the more-apps action to a store or a web page, chosen by the device vendor. onCreate starts
 * loadData before setting content. The composable reads appData and draws no screen body until
 * that value is a non-null AdminParams.
 */
package com.norbelia.total.activity

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable

import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.ui.screen.AGAboutScreen
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGWebPageUtils
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.viewmodel.AGViewModel

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class AGAboutActivity : Hilt_AGAboutActivity() {

    val mAGViewModel: AGViewModel by viewModels()

    @Composable
    private fun composeAboutContent(activity: AGAboutActivity) {
        AGThemeCompose {
            AGBack(R.string.about_us, columnContent = {
                (mAGViewModel.appData.value as AdminParams?)?.let {
                    AGAboutScreen(
                        params = it,
                        function = { openMoreApps(activity) }
                    )
                }
            })
        }
    }

    private fun openMoreApps(activity: AGAboutActivity) {
        // Nothing happens at all when AnGuo reports that more apps should not be shown.
        if (AnGuo.isShowMoreApps()) {
            // The vendor checks run in order, so a device matching this first pair opens nothing,
            // even if a later check would also match.
            if (UmUtils.isVivo() || UmUtils.isOppo()) {
            } else if (UmUtils.isHuaWei()) {
                // The URL comes back through a callback, so the page opens only once the view
                // model supplies it.
                mAGViewModel.getMarketUrl { webUrl ->
                    AGWebPageUtils.openExternalUrl(activity, webUrl)
                }
            } else if (UmUtils.isHonor() || UmUtils.isXiaomi()) {
                AGSettingPageUtils.market(activity)
            } else {
                // Every device not matched above gets this fixed web page.
                AGWebPageUtils.openExternalUrl(activity, "https://appvendor.example/#/omni-vip")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mAGViewModel.loadData()

        setContent {
            composeAboutContent(this)
        }
    }

}
