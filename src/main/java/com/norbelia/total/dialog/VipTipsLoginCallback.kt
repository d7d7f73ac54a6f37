/*
 * Handles the result of the login started from the VIP prompt's first login action. On success it
 * marks the login ViewModel as logged in. A VIP outside OnlyIntegral mode is unlocked at once;
 * anyone else first requests a one-day trial VIP and is unlocked when that request calls back. The
 * lambda passed in is the prompt's single-shot attemptUnlock, which drops any repeats.
 */
package com.norbelia.total.dialog

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.bean.UnLockFunctionMode
import com.norbelia.total.interfacee.OpenVipTipsDialogListener
import com.norbelia.total.viewmodel.AGLoginViewModel
import com.norbelia.total.viewmodel.AGVipTipsPopupWindowViewModel

internal class VipTipsLoginCallback(
    private val mLoginViewModel: AGLoginViewModel,
    private val listener: OpenVipTipsDialogListener,
    private val dispatchUnlockSuccess: () -> Unit,
    private val mViewModel: AGVipTipsPopupWindowViewModel
) : LoginCallback {
    override fun onSuccess(userInfo: AGV2UserInfo) {
        mLoginViewModel.mIsLogin.value = true
        // - All 模式（积分 + VIP 都可解锁）：VIP 用户直接 dispatch 解锁；
        // - OnlyIntegral 模式（只走积分）：即便 VIP 也不能跳过，走试用 VIP 路径。
        if (userInfo.isVip() && listener.costIntegralMode() != UnLockFunctionMode.OnlyIntegral) {
            attemptInvoke(dispatchUnlockSuccess)
            return
        }
        // 非 VIP 用户（或 OnlyIntegral 模式下的任何用户）登录后领取一天试用 VIP
        mViewModel.getOneDayVipByTryOut {
            // 试用回调后执行解锁
            attemptInvoke(dispatchUnlockSuccess)
        }
    }

    /**
     * A failed login changes nothing, and the prompt stays open.
     */
    override fun onFailure(status: LoginFailedStatus) {
    }

    companion object {
        private fun attemptInvoke(dispatchUnlockSuccess: () -> Unit) {
            dispatchUnlockSuccess.invoke()
        }
    }
}
