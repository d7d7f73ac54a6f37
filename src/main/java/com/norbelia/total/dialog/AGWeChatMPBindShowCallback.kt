/*
 * Login callback that, once login succeeds, opens the WeChat MP bind dialog with the given toast
 * flag and success action; login failure does nothing.
 */
package com.norbelia.total.dialog

import androidx.fragment.app.FragmentActivity

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus

private class AGWeChatMPBindShowCallback(
    private val activity: FragmentActivity,
    private val showToastOnSuccess: Boolean,
    private val onBindSuccess: () -> Unit,
) : LoginCallback {
    override fun onSuccess(userInfo: AGV2UserInfo) {
        // Login can finish after the activity is closing or gone, so the dialog is only shown
        // while it is still alive.
        if (!activity.isFinishing && !activity.isDestroyed) {
            AGWeChatMPBindDialog.show(activity, showToastOnSuccess, onBindSuccess)
        }
    }

    override fun onFailure(status: LoginFailedStatus) = Unit
}
