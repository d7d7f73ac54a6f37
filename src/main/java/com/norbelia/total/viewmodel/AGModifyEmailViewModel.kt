/*
 * Drives the change-email screen: it reads the stored login info once at construction, asks the
 * server for an email code, then submits the new address together with that code. Each network
 * call goes through launchNetRequest, which takes a request block, a success block and a failure
 * block, and each outcome is published on modificationState for the UI to observe. A successful
 * code request moves the state to CodeSent and starts a 60-second countdown. Failures put the
 * state back to Idle so the screen can try again.
 */
package com.norbelia.total.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.interfacee.net.AGBottomApi
import com.norbelia.total.interfacee.net.AGUserApi
import com.norbelia.total.interfacee.net.AccountAndSafeApi
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * 修改邮箱页面 ViewModel
 * 职责：处理修改邮箱业务逻辑和状态管理
 */
@HiltViewModel
class AGModifyEmailViewModel @Inject constructor(
    private val application: Application,
    private val mRepository: AccountAndSafeApi,
    private val mBottomRepository: AGBottomApi,
    private val userApi: AGUserApi,
) : BaseNetViewModel() {

    // 修改状态
    private val _modificationState = MutableStateFlow<ModificationState>(ModificationState.Idle)
    val modificationState: StateFlow<ModificationState> = _modificationState

    // 用户信息
    private val _userInfo = MutableStateFlow<AGV2UserInfo?>(null)
    val userInfo: StateFlow<AGV2UserInfo?> = _userInfo

    // 倒计时
    private val _countdown = MutableStateFlow(0)
    val countdown: StateFlow<Int> = _countdown

    init {
        // Runs during construction, so userInfo already holds the stored login params before any
        // collector subscribes.
        getUserInfo()
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        _userInfo.value = AGV2UserUtils.getLoginParams()
    }

    /**
     * 发送邮箱验证码
     */
    fun sendEmailCode(email: String) {
        launchNetRequest(
            {
                // The fixed value "modify_email" is passed as the second argument, next to the
                // address.
                userApi.sendEmailCode(email, "modify_email")
            },
            {
                _modificationState.value = ModificationState.CodeSent
                startCountdown()
            },
            { _, msg ->
                Toaster.k(msg)
                // On failure the message is shown as a toast and the state returns to Idle, so
                // CodeSent is only reached after a successful request.
                _modificationState.value = ModificationState.Idle
            }
        )
    }

    /**
     * 开始倒计时
     */
    private fun startCountdown() {
        viewModelScope.launch {
            // Counts down from 60 once per second, for example 60, 59, … 0 after about 60 seconds;
            // the loop ends when the value reaches 0.
            _countdown.value = 60
            while (_countdown.value > 0) {
                delay(1000)
                _countdown.value--
            }
        }
    }

    /**
     * 修改邮箱
     */
    fun modifyEmail(email: String, code: String) {
        launchNetRequest(
            {
                _modificationState.value = ModificationState.Loading
                val params = mapOf(
                    "email" to email,
                    "code" to code
                )
                // The body is a map with the keys email and code, both taken unchanged from the
                // caller.
                mRepository.modifyEmail(params)
            },
            {
                _modificationState.value = ModificationState.Success
            },
            { _, msg ->
                Toaster.k(msg)
                _modificationState.value = ModificationState.Idle
            }
        )
    }

    /**
     * 重置修改状态
     */
    fun resetModificationState() {
        // Returns the state to Idle, the same value used at start and after any failure.
        _modificationState.value = ModificationState.Idle
    }
}
