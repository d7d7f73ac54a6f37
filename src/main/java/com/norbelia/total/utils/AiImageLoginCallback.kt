/*
 * Login callback that marks the user as logged in, then loads their point balance into shared
 * Compose state.
 */
package com.norbelia.total.utils

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus

internal class AiImageLoginCallback(
    private val activity: FragmentActivity,
    private val isLogin: MutableState<Boolean>,
    private val currentIntegral: MutableState<Long>
) : LoginCallback {
    override fun onSuccess(userInfo: AGV2UserInfo) {
        isLogin.value = true
        // The fetch runs in the activity's lifecycleScope, so it is cancelled once the activity is
        // destroyed.
        AGAiStreamHelper.fetchIntegral(activity.lifecycleScope) {
            this.currentIntegral.value = it
        }
    }
    
    /**
     * Failure leaves isLogin and currentIntegral unchanged.
     */
    override fun onFailure(status: LoginFailedStatus) {}
}
