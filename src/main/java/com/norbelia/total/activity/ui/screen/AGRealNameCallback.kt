/*
 * Acts as a login callback that calls refreshStatus(true) on the real-name view model once
 * verification succeeds; a failure leaves the view model untouched.
 */
package com.norbelia.total.activity.ui.screen

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.viewmodel.AGRealNameViewModel

/**
 * 真实姓名认证回调
 * 认证成功后刷新ViewModel状态
 *
 * @param viewModel 真实姓名认证ViewModel
 */
class AGRealNameCallback(private val viewModel: AGRealNameViewModel) : LoginCallback {
    override fun onSuccess(v2UserInfo: AGV2UserInfo) {
        viewModel.refreshStatus(true)
    }

    override fun onFailure(loginFailedStatus: LoginFailedStatus) {
        // 认证失败时不做处理
    }
}
