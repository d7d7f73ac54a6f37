/*
 * Wraps a LoginCallback as a user-info handler that forwards straight to onSuccess.
 */
package com.norbelia.total.activity

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback

internal fun commitClickLoginSuccess(callback: LoginCallback): (AGV2UserInfo) -> Unit = { info ->
    callback.onSuccess(info)
}
