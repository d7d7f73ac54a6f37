/*
 * Adapts a LoginCallback into a lambda that passes each failure status to onFailure.
 */
package com.norbelia.total.activity

import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus

internal fun vipOpenScreenLoginFailure(callback: LoginCallback): (LoginFailedStatus) -> Unit = { status ->
    callback.onFailure(status)
}
