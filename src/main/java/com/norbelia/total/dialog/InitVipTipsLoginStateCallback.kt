/*
 * Handles the result of the VIP prompt's other login action. On success it marks the user as
 * logged in. A VIP outside OnlyIntegral mode then triggers the shared single-shot unlock; everyone
 * else only gets a points refresh, with no trial VIP granted. A failed login leaves the prompt
 * unchanged.
 */
package com.norbelia.total.dialog

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.bean.UnLockFunctionMode
import com.norbelia.total.interfacee.OpenVipTipsDialogListener
import com.norbelia.total.viewmodel.AGLoginViewModel
import com.norbelia.total.viewmodel.AGVipTipsPopupWindowViewModel

internal class InitVipTipsLoginStateCallback(
    private val mLoginViewModel: AGLoginViewModel,
    private val listener: OpenVipTipsDialogListener,
    private val dispatchUnlockSuccess: () -> Unit,
    private val mViewModel: AGVipTipsPopupWindowViewModel
) : LoginCallback {
    override fun onSuccess(userInfo: AGV2UserInfo) {
        mLoginViewModel.mIsLogin.value = true
        // 登录查询到的 VIP：非 OnlyIntegral 模式直接 dispatch 解锁；
        // 否则只刷新积分。
        if (userInfo.isVip() && listener.costIntegralMode() != UnLockFunctionMode.OnlyIntegral) {
            dispatchUnlockSuccess.invoke()
        } else {
            mViewModel.getIntegral()
        }
    }

    override fun onFailure(status: LoginFailedStatus) {
    }
}
