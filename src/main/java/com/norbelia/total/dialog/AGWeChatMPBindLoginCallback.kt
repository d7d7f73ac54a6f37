/*
 * Login callback that, on success, marks the user logged in and bumps a retry counter; failure
 * changes nothing.
 */
package com.norbelia.total.dialog

import androidx.compose.runtime.MutableState

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus

class AGWeChatMPBindLoginCallback(
    private val isLoggedIn: MutableState<Boolean>,
    private val retryCount: MutableState<Int>,
) : LoginCallback {

    override fun onSuccess(userInfo: AGV2UserInfo) {
        isLoggedIn.value = true
        // Incrementing gives observers a new value even when isLoggedIn was already true.
        retryCount.value = retryCount.value + 1
    }

    override fun onFailure(status: LoginFailedStatus) {}
}
