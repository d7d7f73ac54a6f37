/*
 * Shows AGPersonalizedSettingScreen inside AGThemeCompose, handing it the activity itself so the
 * screen can act on it.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.ui.screen.AGPersonalizedSettingScreen
import com.norbelia.total.ui.compose.components.AGThemeCompose
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
open class AGPersonalizedSettingActivity : Hilt_AGPersonalizedSettingActivity() {

    companion object {

        @Composable
        private fun composeContent(activity: AGPersonalizedSettingActivity) {
            AGThemeCompose {
                AGPersonalizedSettingScreen(activity = activity)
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
