/*
 * Told how a sign-in ended: the user on success, a status otherwise.
 */
package com.norbelia.total.bean

interface LoginCallback {
    fun onSuccess(userInfo: AGV2UserInfo)
    fun onFailure(status: LoginFailedStatus)
}
