/*
 * Hosts the account-and-security Compose screen and hands it two Hilt view models plus the
 * activity itself. The activity closes itself when a SignOut event is posted on EventBus, and that
 * handler runs on the main thread.
 */
package com.norbelia.total.activity

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable

import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.ui.screen.AccountAndSafeScreen
import com.norbelia.total.bean.SignOut
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.AccountAndSafeViewModel

import dagger.hilt.android.AndroidEntryPoint

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint(AGBaseActivity::class)
class AGAccountAndSafeActivity : Hilt_AGAccountAndSafeActivity() {

    /**
     * Both view models are scoped to this activity and survive configuration changes, so the
     * screen keeps receiving the same instances.
     */
    val viewModel: AccountAndSafeViewModel by viewModels()

    val userViewModel: AGUserViewModel by viewModels()


    @Composable
    private fun composeAccountSafeContent(activity: AGAccountAndSafeActivity) {
        AGThemeCompose {
            AccountAndSafeScreen(viewModel, userViewModel, activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent{
            composeAccountSafeContent(this)
        }
    }

    /**
     * EventBus delivers SignOut here only while this instance is registered. The event's contents
     * are ignored, so any sign-out finishes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignOut(signOut: SignOut) {
        finish()
    }

}
