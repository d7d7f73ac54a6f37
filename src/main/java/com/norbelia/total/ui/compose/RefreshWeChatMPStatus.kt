/*
 * Refreshes the two Compose flags for free unlock and mini-program binding: cleared without a
 * network call when the feature is hidden or the user is logged out, otherwise loaded from the
 * bind-status API.
 */
package com.norbelia.total.ui.compose

import androidx.compose.runtime.MutableState
import com.norbelia.total.net.api.BaseApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshWeChatMPStatus(
    showWeChatMPUnlock: Boolean,
    isLoggedIn: Boolean,
    canFreeUnlock: MutableState<Boolean>,
    isWechatMPBound: MutableState<Boolean>,
 ) {
    if (!showWeChatMPUnlock || !isLoggedIn) {
        canFreeUnlock.value = false
        isWechatMPBound.value = false
        return
    }

    val response = withContext(Dispatchers.IO) {
        try {
            BaseApi.v2UserAPi.getWeChatMPBindStatus()
        } catch (e: Exception) {
            null
        }
    }
    // A failed call or an empty reply leaves both flags unchanged, unlike the early return above.
    if (response?.isSuccess == true && response.data != null) {
        canFreeUnlock.value = response.data.can_free_unlock
        isWechatMPBound.value = response.data.is_bound
    }
 }
