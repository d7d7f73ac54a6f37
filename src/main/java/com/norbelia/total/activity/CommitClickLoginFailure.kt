/*
 * Wraps a LoginCallback as a failure-status handler that forwards straight to onFailure.
 */
package com.norbelia.total.activity

import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus

internal fun commitClickLoginFailure(callback: LoginCallback): (LoginFailedStatus) -> Unit = { status ->
    callback.onFailure(status)
}
