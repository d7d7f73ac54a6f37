/*
 * Holds Compose state for invite info and a loading flag, and fills that state from the invite
 * repository. fetchInviteInfo loads inviteInfo. bindInviteCode checks the code, binds it, then
 * reloads inviteInfo through fetchInviteInfo. Both methods set isLoading before the request and
 * clear it in either callback.
 */
package com.norbelia.total.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.norbelia.total.AGBase
import com.norbelia.total.R
import com.norbelia.total.bean.InviteInfoData
import com.norbelia.total.repository.AGInviteRepository
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AGInviteViewModel @Inject constructor(
    private val inviteRepository: AGInviteRepository
) : BaseNetViewModel() {

    /**
     * Stays null until the first successful fetch. Nothing here resets it, so it keeps its old
     * value after a failed fetch.
     */
    val inviteInfo: MutableState<InviteInfoData?> = mutableStateOf<InviteInfoData?>(null)

    val isLoading: MutableState<Boolean> = mutableStateOf(false)

    /**
     * When the user is not logged in, it returns at once without touching isLoading or calling
     * onSuccess. Errors go to the base class's onNetRequestErr with the code rather than to a
     * callback.
     */
    fun fetchInviteInfo(onSuccess: (() -> Unit)? = null) {
        // 未登录时不请求
        if (!AGV2UserUtils.isLogin()) return
        isLoading.value = true
        launchNetRequest(
            request = { inviteRepository.getInviteInfo() },
            onSuccess = {
                isLoading.value = false
                inviteInfo.value = it.data
                onSuccess?.invoke()
            },
            onError = { code, msg ->
                isLoading.value = false
                onNetRequestErr(code, msg)
            }
        )
    }

    fun bindInviteCode(code: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        // An empty or whitespace-only code fails locally with a string-resource message and sends
        // no request.
        if (code.isBlank()) {
            onError(AGBase.mContext.getString(R.string.please_input_invite_code))
            return
        }
        isLoading.value = true
        // On success, the response's message rather than its data goes to onSuccess, and the
        // reload sets isLoading again.
        launchNetRequest(
            request = { inviteRepository.bindInvite(code) },
            onSuccess = {
                isLoading.value = false
                fetchInviteInfo()
                onSuccess(it.message)
            },
            onError = { _, msg ->
                isLoading.value = false
                onError(msg)
            }
        )
    }
}
