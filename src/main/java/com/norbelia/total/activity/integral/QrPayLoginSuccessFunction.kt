/*
 * Adapts a LoginCallback into a plain function, forwarding each successful login's
 * user info to onSuccess.
 */
package com.norbelia.total.activity.integral

import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.AGV2UserInfo

internal class QrPayLoginSuccessFunction(
    private val receiver: LoginCallback,
) : (AGV2UserInfo) -> Unit {
    override fun invoke(info: AGV2UserInfo) {
        receiver.onSuccess(info)
    }
}
