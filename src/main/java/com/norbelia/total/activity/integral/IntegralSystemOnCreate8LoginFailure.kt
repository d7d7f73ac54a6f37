/*
 * Adapts a LoginCallback into a function value that passes a login failure status straight to
 * onFailure.
 */
package com.norbelia.total.activity.integral

import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus

internal class IntegralSystemOnCreate8LoginFailure(private val callback: LoginCallback) : (LoginFailedStatus) -> Unit {
    override fun invoke(status: LoginFailedStatus) { callback.onFailure(status) }
}
