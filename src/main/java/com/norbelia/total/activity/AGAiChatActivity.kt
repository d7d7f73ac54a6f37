/*
 * Hosts the Compose AI chat screen, backed by an activity-scoped AGAiViewModel. Each time the
 * activity resumes it asks the view model to reload the integral value, so returning from another
 * screen refreshes it.
 */
package com.norbelia.total.activity

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable

import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGAiViewModel

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class AGAiChatActivity : Hilt_AGAiChatActivity() {


    private val viewModel: AGAiViewModel by viewModels()

    @Composable
    private fun composeAiChatContent(activity: AGAiChatActivity) {
        AGThemeCompose {
            AIChatScreen(
                viewModel,
                activity
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            composeAiChatContent(this)
        }
    }

    /**
     * This also runs on first launch, since onResume follows onCreate, so onCreate needs no
     * separate load call.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadIntegral()
    }

}
