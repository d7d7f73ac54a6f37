/*
 * Runs account-safety requests through launchNetRequest: deleting the account and unbinding
 * WeChat. On success, local login data is updated first, by signing out or by clearing the WeChat
 * fields of the saved login params, and only then does the caller's callback run. On error, a
 * non-empty message goes to Toaster.k and then the caller is notified.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.bean.NetResponse
import com.norbelia.total.interfacee.net.AccountAndSafeApi
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AccountAndSafeViewModel @Inject constructor(
    val mRepository: AccountAndSafeApi
) : BaseNetViewModel() {

    fun deleteAccount(onDeleteSuccess: () -> Unit, onDeleteFailed: () -> Unit) {
        launchNetRequest(
            request = { mRepository.deleteAccount() },
            onSuccess = { signOutOnSuccess(onDeleteSuccess, it) },
            onError = { code, msg -> toastErrorAndRun(onDeleteFailed, code, msg) }
        )
    }

    fun unbindWechat(onSuccess: () -> Unit, onError: ((String) -> Unit)? = null) {
        launchNetRequest(
            request = { mRepository.unbindThirdParty("wechat") },
            onSuccess = { clearWechatBinding(onSuccess, it) },
            onError = { code, msg -> toastErrorWithCallback(onError, code, msg) }
        )
    }

    companion object {

        private fun signOutOnSuccess(onDeleteSuccess: () -> Unit, it: NetResponse) {
            // Local sign-out happens only after the server reports success, so a failed delete
            // leaves the user logged in.
            AGV2UserUtils.signOut()
            onDeleteSuccess()
        }

        private fun toastErrorAndRun(onDeleteFailed: () -> Unit, code: Int, msg: String) {
            // An empty message is skipped for Toaster.k, but onDeleteFailed still always runs.
            if (msg.isNotEmpty()) {
                Toaster.k(msg)
            }
            onDeleteFailed()
        }

        private fun clearWechatBinding(onSuccess: () -> Unit, response: NetResponse) {
            // When no login params are stored, nothing is cleared or saved, yet onSuccess still
            // runs.
            AGV2UserUtils.getLoginParams()?.let { params ->
                params.is_bind_wechat = false
                params.wechat_bound = false
                params.wechat_openid = ""
                params.wechat_nickname = ""
                AGV2UserUtils.saveLoginParams(params)
            }
            onSuccess()
        }

        private fun toastErrorWithCallback(
            onError: ((String) -> Unit)?,
            code: Int,
            msg: String
        ) {
            if (msg.isNotEmpty()) {
                Toaster.k(msg)
            }
            // onError is optional; when it is null, the error handling ends after the Toaster.k
            // step.
            onError?.invoke(msg)
        }
    }
}
