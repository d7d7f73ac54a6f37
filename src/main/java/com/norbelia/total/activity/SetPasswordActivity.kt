/*
 * Hosts the password-setting Compose screen inside the app theme. Hilt injects into the activity,
 * and viewModels() supplies the AGSetPasswordViewModel, which is kept across configuration
 * changes. The screen receives that model and the activity itself.
 */
package com.norbelia.total.activity

import com.norbelia.total.activity.base.AGBaseActivity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norbelia.total.activity.ui.screen.SetPasswordScreen
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGSetPasswordViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class SetPasswordActivity : Hilt_SetPasswordActivity() {

    private val viewModel: AGSetPasswordViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AGThemeCompose {
                SetPasswordScreen(viewModel, this@SetPasswordActivity)
            }
        }
    }
}
