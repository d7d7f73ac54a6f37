/*
 * Hosts a Compose screen whose remove-watermark action sends the user to a different destination
 * depending on which UmUtils device check matches. The composable lives in the companion object,
 * so it reaches the activity's AGViewModel through the activity reference passed from onCreate.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.ui.screen.AGMoreFunctionScreen
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGWebPageUtils
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.viewmodel.AGViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class AGMoreFunctionComposeActivity : Hilt_AGMoreFunctionComposeActivity() {

    /**
     * This is public so the companion-object composable can reach it; viewModels() creates it
     * lazily on first access and keeps it across configuration changes.
     */
    val mAGViewModel: AGViewModel by viewModels()

    companion object {
        @Composable
        private fun composeContent(activity: AGMoreFunctionComposeActivity) {
            AGThemeCompose {
                AGMoreFunctionScreen(
                    finishPage = {

                        when {

                            // Branches are tested in order, so isHuaWei wins even if a later check
                            // would also match; the URL arrives through the getMarketUrl callback
                            // and is opened only when that callback runs.
                            UmUtils.isHuaWei() -> {

                                activity.mAGViewModel.getMarketUrl {
                                    AGWebPageUtils.openExternalUrl(activity, it)
                                }
                            }

                            UmUtils.isHonor() ||
                                    UmUtils.isXiaomi() ||
                                    UmUtils.isOppo() ||
                                    UmUtils.isVivo() -> {

                                AGSettingPageUtils.market(activity)

                            }

                            else -> {
                                // Fallback for every device that none of the checks match, opening
                                // a fixed web page externally.
                                AGWebPageUtils.openExternalUrl(activity, "https://vip.example/#/omni-vip")
                            }

                        }

                    }
                )

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            composeContent(this)
        }
    }
}
