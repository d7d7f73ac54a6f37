/*
 * Sends a new password to the account API and reports back through callbacks. The caller's
 * onSuccess runs once the request succeeds, while a failure passes the server message to
 * Toaster.k.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.bean.NetResponse
import com.norbelia.total.interfacee.net.AccountAndSafeApi
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class AGChangePasswordViewModel @Inject constructor(
    private val accountAndSafeApi: AccountAndSafeApi,
) : BaseNetViewModel() {

    fun changePassword(newPwd: String, onSuccess:()->Unit) {
        // The body is a one-entry map keyed "newPwd", and no old password is sent.
        launchNetRequest(
            request = { accountAndSafeApi.changePassword(mapOf("newPwd" to newPwd)) },
            onSuccess = { handlePasswordChanged(onSuccess, it) },
            onError = { code, msg -> showPasswordError(code, msg) }
        )
    }

    companion object {

        fun handlePasswordChanged(
            onSuccess: () -> Unit,
            response: NetResponse
        ) {
            // The response content is not inspected; reaching this handler is enough.
            onSuccess()
        }

        fun showPasswordError(code: Int, msg: String) {
            Toaster.k(msg)
        }
    }
}
