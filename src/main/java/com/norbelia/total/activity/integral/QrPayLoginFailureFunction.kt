/*
 * Wraps a LoginCallback as a function of LoginFailedStatus, passing each failure
 * status straight to its onFailure.
 */
package com.norbelia.total.activity.integral

import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus

internal class QrPayLoginFailureFunction(
    private val receiver: LoginCallback,
) : (LoginFailedStatus) -> Unit {
    override fun invoke(status: LoginFailedStatus) {
        receiver.onFailure(status)
    }
}
