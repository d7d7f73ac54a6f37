/*
 * On successful login, the shared Compose state is marked as logged in, and the user's integral is
 * then fetched asynchronously in the activity's lifecycle scope and stored in a second state.
 */
package com.norbelia.total.utils

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus

internal class AiOptimizeLoginCallback(
    private val activity: FragmentActivity,
    private val isLoginState: MutableState<Boolean>,
    private val currentIntegralState: MutableState<Long>
) : LoginCallback {
    override fun onSuccess(userInfo: AGV2UserInfo) {
        isLoginState.value = true
        AGAiStreamHelper.fetchIntegral(activity.lifecycleScope) { integral ->
            currentIntegralState.value = integral
        }
    }

    /**
     * A failed login leaves both states unchanged.
     */
    override fun onFailure(status: LoginFailedStatus) {
    }
}
