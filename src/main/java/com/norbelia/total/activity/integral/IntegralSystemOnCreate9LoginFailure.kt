/*
 * Wraps a LoginCallback as a function value that hands any login failure status on to onFailure.
 */
package com.norbelia.total.activity.integral

import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus

internal class IntegralSystemOnCreate9LoginFailure(private val callback: LoginCallback) : (LoginFailedStatus) -> Unit {
    override fun invoke(status: LoginFailedStatus) { callback.onFailure(status) }
}
