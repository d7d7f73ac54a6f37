/*
 * Stand-in for the QQ SDK's listener (com.tencent.tauth.IUiListener), which no registry here serves:
 * how the QQ app's answer to a login reaches the caller.
 */
package com.tencent.tauth

interface IUiListener {
    /** The login succeeded; [response] is the answer's JSONObject (openid, access_token, expires_in). */
    fun onComplete(response: Any)

    fun onError(error: UiError?)

    fun onCancel()

    fun onWarning(code: Int)
}
