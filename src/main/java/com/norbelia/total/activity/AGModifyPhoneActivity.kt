/*
 * Hosts the Compose phone-change screen and gives it an AGModifyPhoneViewModel and an
 * AGUserViewModel, both scoped to this activity. The screen closes the activity through the
 * callback it receives.
 */
package com.norbelia.total.activity

import com.norbelia.total.activity.base.AGBaseActivity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.norbelia.total.activity.ui.screen.AGModifyPhoneScreen
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGModifyPhoneViewModel
import com.norbelia.total.viewmodel.AGUserViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class AGModifyPhoneActivity : Hilt_AGModifyPhoneActivity() {

    private val viewModel: AGModifyPhoneViewModel by viewModels()
    private val userViewModel: AGUserViewModel by viewModels()

    @Composable
    private fun renderContent() {
        AGThemeCompose {
            AGModifyPhoneScreen(
                viewModel,
                userViewModel,
                { finish() }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { renderContent() }
    }
}
