/*
 * Handles a successful login before an unlock. It marks the user as logged in, then either unlocks
 * at once for a VIP or checks the bind status on the given scope and picks one of three routes.
 * The bind-status reply updates the shared free-unlock and bound flags before the route runs.
 * Those flags and the consuming flag are then handed on to whichever helper runs the chosen route.
 */
package com.norbelia.total.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.bean.UnLockFunctionMode
import com.norbelia.total.interfacee.OpenVipTipsDialogListener
import com.norbelia.total.net.api.BaseApi
import com.hjq.toast.Toaster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All MutableState fields are shared with the caller, so the values written here are the ones the
 * caller sees.
 */
class WeChatMPLoginCallback(
    private val mIsLogin: MutableState<Boolean>,
    private val listener: OpenVipTipsDialogListener,
    private val completeUnlock: () -> Unit,
    private val scope: CoroutineScope,
    private val fa: FragmentActivity,
    private val canFreeUnlock: MutableState<Boolean>,
    private val isWechatMPBound: MutableState<Boolean>,
    private val isConsumingFreeUnlock: MutableState<Boolean>,
    private val context: Context,
) : LoginCallback {

    override fun onSuccess(data: AGV2UserInfo) {
        mIsLogin.value = true
        val isVip = data.isVip()
        // A VIP skips the check unless the mode is OnlyIntegral; in that mode a VIP still goes
        // through the bind-status path below.
        if (isVip && listener.costIntegralMode() != UnLockFunctionMode.OnlyIntegral) {
            completeUnlock()
            return
        }

        scope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    BaseApi.v2UserAPi.getWeChatMPBindStatus()
                } catch (e: Exception) {
                    null
                }
            }
            val bindStatus = response?.data
            // A null response, which comes from a thrown exception, or an unsuccessful reply falls
            // to the bind flow, the same as an unbound account.
            if (response?.isSuccess == true && bindStatus != null) {
                canFreeUnlock.value = bindStatus.can_free_unlock
                isWechatMPBound.value = bindStatus.is_bound
                // Order matters: an available free unlock wins even when the account is already
                // bound, while a bound account with no free unlock left only shows a toast.
                if (bindStatus.can_free_unlock) {
                    consumeFreeUnlockAndProceed(
                        scope = scope,
                        isConsumingFreeUnlock = isConsumingFreeUnlock,
                        context = context,
                        canFreeUnlock = canFreeUnlock,
                        isWechatMPBound = isWechatMPBound,
                        completeUnlock = completeUnlock,
                        false
                    )
                } else if (bindStatus.is_bound) {
                    Toaster.i(R.string.wechat_mp_already_bound_used)
                } else {
                    openWeChatMPBindFlow(
                        scope = scope,
                        isConsumingFreeUnlock = isConsumingFreeUnlock,
                        context = context,
                        canFreeUnlock = canFreeUnlock,
                        isWechatMPBound = isWechatMPBound,
                        completeUnlock = completeUnlock,
                        activity = fa
                    )
                }
            } else {
                openWeChatMPBindFlow(
                    scope = scope,
                    isConsumingFreeUnlock = isConsumingFreeUnlock,
                    context = context,
                    canFreeUnlock = canFreeUnlock,
                    isWechatMPBound = isWechatMPBound,
                    completeUnlock = completeUnlock,
                    activity = fa
                )
            }
        }
    }

    override fun onFailure(status: LoginFailedStatus) {
    }
}
