/*
 * Hosts the forgot-password Compose screen. onCreate sets themed content and passes two
 * Hilt-provided view models and the activity itself. onResume asks the user view model for user
 * info each time the activity comes back to the foreground.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.ui.screen.ForgotPasswordScreen
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.ForgotPasswordViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class ForgotPasswordActivity : Hilt_ForgotPasswordActivity() {

    /**
     * Both view models are scoped to this activity, so they survive configuration changes and the
     * screen always gets these same instances.
     */
    private val viewModel: ForgotPasswordViewModel by viewModels()
    private val userViewModel: AGUserViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AGThemeCompose {
                ForgotPasswordScreen(
                    forgotPasswordViewModel = viewModel,
                    userViewModel = userViewModel,
                    activity = this@ForgotPasswordActivity,
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The returned user info is not used here
        userViewModel.getUserInfo { }
    }
}
