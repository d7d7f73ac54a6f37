/*
 * Adapts a LoginCallback into a function value that forwards the signed-in user info to onSuccess.
 */
package com.norbelia.total.activity.integral

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback

internal class IntegralSystemOnCreate8LoginSuccess(private val callback: LoginCallback) : (AGV2UserInfo) -> Unit {
    override fun invoke(info: AGV2UserInfo) { callback.onSuccess(info) }
}
