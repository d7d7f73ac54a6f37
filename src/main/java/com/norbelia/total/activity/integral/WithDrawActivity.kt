/*
 * Hosts the withdrawal screen in Compose with a Hilt-provided view model, loading its data on
 * start and again after each successful login.
 */
package com.norbelia.total.activity.integral

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.ui.screen.WithDrawScreen
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.StatusBarUtil
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.viewmodel.AGWithdrawViewModel
import com.hjq.toast.Toaster
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class WithDrawActivity : Hilt_WithDrawActivity() {

    val viewModel: AGWithdrawViewModel by viewModels()

    private fun initData() {
        viewModel.refresh(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On YYB builds the activity closes before drawing anything or loading data.
        if (UmUtils.isYYB()) {
            finish()
            return
        }
        StatusBarUtil.white(this)
        setContent {
            AGThemeCompose {
                // The screen gets the login callback's methods, so a login started there refreshes
                // the view model on success or shows the cancel toast on failure.
                WithDrawScreen(
                    this,
                    viewModel,
                    loginCallback::onSuccess,
                    loginCallback::onFailure
                )
            }
        }
        initData()
    }

    /**
     * The status is not read; every failure shows the same cancel message.
     */
    private fun showLoginCancelled(status: LoginFailedStatus) {
        Toaster.i(R.string.login_cancel)
    }


    /**
     * Built when the activity is constructed, so it already exists when setContent hands its
     * methods to the screen.
     */
    private val loginCallback: LoginCallback = AGLoginMigrationHelper.createLoginCallback(
        this,
        {
            initData()
        },
        ::showLoginCancelled,
    )
}
