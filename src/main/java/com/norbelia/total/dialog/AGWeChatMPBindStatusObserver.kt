/*
 * Makes a single bind-status request off the main thread and calls the callback only if the
 * account is bound.
 */
package com.norbelia.total.dialog

import com.norbelia.total.net.api.BaseApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun observeBoundStatus(
    handleBoundSuccess: () -> Unit,
) {
    try {
        val response = withContext(Dispatchers.IO) {
            BaseApi.getV2UserAPi().getWeChatMPBindStatus()
        }
        if (response.isSuccess && response.data?.is_bound == true) {
            // Runs in the caller's context, unlike the polling job, which switches to Main.
            handleBoundSuccess()
        }
    } catch (e: Exception) {
    }
}
