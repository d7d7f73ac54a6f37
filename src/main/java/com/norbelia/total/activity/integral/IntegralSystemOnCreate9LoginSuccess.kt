/*
 * Wraps a LoginCallback as a function value that hands the logged-in user info to onSuccess.
 */
package com.norbelia.total.activity.integral

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback

internal class IntegralSystemOnCreate9LoginSuccess(private val callback: LoginCallback) : (AGV2UserInfo) -> Unit {
    override fun invoke(info: AGV2UserInfo) { callback.onSuccess(info) }
}
