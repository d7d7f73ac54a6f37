/*
 * Shows the AI chat history screen inside the app theme, with its view model supplied through
 * Hilt. onCreate sets the Compose content to createContent, which passes the activity's view model
 * and the activity itself to AiChatHistoryScreen.
 */
package com.norbelia.total.activity

import com.norbelia.total.activity.base.AGBaseActivity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGAiViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class AGAiChatHistoryActivity : Hilt_AGAiChatHistoryActivity() {
    /**
     * Created lazily on first access and kept across configuration changes by this activity's
     * ViewModelStore.
     */
    private val viewModel: AGAiViewModel by viewModels()

    companion object {
        @Composable
        fun createContent(activity: AGAiChatHistoryActivity) {
            AGThemeCompose {
                AiChatHistoryScreen(
                    activity.viewModel,
                    activity
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            createContent(this)
        }
    }
}
