/*
 * Polls the server for the WeChat MP bind status from a coroutine and reports the first bound
 * result to a callback on the main thread. A shared flag keeps requests from overlapping.
 */
package com.norbelia.total.dialog

import androidx.compose.runtime.MutableState

import com.norbelia.total.net.api.BaseApi
import com.norbelia.total.utils.AGV2UserUtils

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Polls the bind status every two seconds until bound or the scope is no longer active
internal suspend fun CoroutineScope.checkStatusJob(
    isChecking: Ref.BooleanRef,
    isBoundSuccess: MutableState<Boolean>,
    handleBoundSuccess: () -> Unit,
) {
    while (isActive && !isBoundSuccess.value) {
        delay(2000)
        // Skips this round if a request is still in flight or no user is logged in.
        if (!isChecking.element && AGV2UserUtils.isLogin()) {
            isChecking.element = true
            try {
                val response = withContext(Dispatchers.IO) {
                    BaseApi.getV2UserAPi().getWeChatMPBindStatus()
                }
                if (response.isSuccess && response.data?.is_bound == true) {
                    withContext(Dispatchers.Main) {
                        handleBoundSuccess()
                    }
                    break
                }
            } catch (e: Exception) {
            } finally {
                // Reset even when the request throws, so a failed round never blocks later ones.
                isChecking.element = false
            }
        }
    }
}
