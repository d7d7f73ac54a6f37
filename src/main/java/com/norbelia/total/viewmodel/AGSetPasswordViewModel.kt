/*
 * Validates a new password locally and sends it to the account API. On success it marks the stored
 * login params as having a password. Validation failures and server errors are reported only
 * through Toaster, and onSuccess runs only after the request succeeds.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.bean.NetResponse
import com.norbelia.total.interfacee.net.AccountAndSafeApi
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import com.norbelia.total.R

@HiltViewModel
class AGSetPasswordViewModel @Inject constructor(
    private val mRepository: AccountAndSafeApi
) : BaseNetViewModel() {

     fun setPwd(
        password: String,
        passwordConfirmation: String?,
        onSuccess: () -> Unit
    ) {
        // Fewer than six characters is rejected before any request is made; e.g. "abc12" (length
        // 5) stops here.
        if (password.length < 6) {
            Toaster.i(R.string.password_length_insufficient)
            return
        }
        // A null confirmation never equals the non-null password, so it is rejected as well.
        if (password != passwordConfirmation) {
            Toaster.i(R.string.passwords_do_not_match)
            return
        }

        // Only the password goes into the request body; the confirmation is checked locally and
        // never sent.
        val map = mapOf("password" to password)

        launchNetRequest(
            request = {
                mRepository.setPwd(map)
            },
            onSuccess = { setPwdSuccess(onSuccess, it) },
            onError = { code, msg -> setPwdError(code, msg) }
        )


    }

    /**
     * Marks the stored login params as having a password set.
     */
    private fun setPwdSuccess(onSuccess: () -> Unit, netResponse: NetResponse) {
        val loginParams = AGV2UserUtils.getLoginParams()
        if (loginParams != null) {
            // Stores "1" as a marker instead of the password; if no login params are saved,
            // nothing is stored but onSuccess still runs.
            loginParams.password = "1"
            AGV2UserUtils.saveLoginParams(loginParams)
        }
        onSuccess();
    }


    private fun setPwdError(code: Int, msg: String) {
        // There is no error callback, so the caller learns of a failure only through this toast.
        Toaster.k(msg)
    }


}
