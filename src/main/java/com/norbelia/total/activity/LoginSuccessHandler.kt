/*
 * Adapts a LoginCallback into a lambda that forwards received user info to onSuccess.
 */
package com.norbelia.total.activity

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback

internal fun vipOpenScreenLoginSuccess(callback: LoginCallback): (AGV2UserInfo) -> Unit = { info ->
    callback.onSuccess(info)
}
