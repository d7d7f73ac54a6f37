/*
 * Drives the change-phone screen in three steps. sendVerificationCode checks the number's format
 * locally and asks the server whether the number already exists. sendCode requests a code only
 * when the server says it does not, and modifyPhoneNumber then submits the number with that code.
 * Every call goes through launchNetRequest and reports progress on modificationState, with
 * failures falling back to Idle and an existing number turning into an Error that carries a string
 * resource. After a code is sent, lastDeliveryChannel records wechat_mp or sms, and countdown runs
 * for 60 seconds.
 */
package com.norbelia.total.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.interfacee.net.AGBottomApi
import com.norbelia.total.interfacee.net.AccountAndSafeApi
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.RegularUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * 修改手机号页面 ViewModel
 * 职责：处理修改手机号业务逻辑和状态管理
 */
@HiltViewModel
class AGModifyPhoneViewModel @Inject constructor(
    private val application: Application,
    private val mRepository: AccountAndSafeApi,
    private val mBottomRepository: AGBottomApi,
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

    // 手机号验证码发送渠道
    private val _lastDeliveryChannel = MutableStateFlow("")
    /**
     * Empty until the first successful code request; after that it only ever holds wechat_mp or
     * sms.
     */
    val lastDeliveryChannel: StateFlow<String> = _lastDeliveryChannel

    init {
        getUserInfo()
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        _userInfo.value = AGV2UserUtils.getLoginParams()
    }

    /**
     * 发送验证码
     */
    private fun sendCode(phone: String, areaCode: String) {
        launchNetRequest(
            {
                mBottomRepository.getSms(phone, areaCode, "modify_phone")
            },
            {
                val data = it.data
                // Comparing with true also covers a null data or a null flag, for example data =
                // null selects sms.
                if (data?.isWechatMp==true) {
                    _lastDeliveryChannel.value = "wechat_mp"
                }else{
                    _lastDeliveryChannel.value = "sms"
                }
                _modificationState.value = ModificationState.CodeSent
                startCountdown()
            },
            { _, _ ->
                _modificationState.value = ModificationState.Idle
            }
        )
    }

    /**
     * 开始倒计时
     */
    private fun startCountdown() {
        viewModelScope.launch {
            // Decrements once per second from 60 and stops at 0.
            _countdown.value = 60
            while (_countdown.value > 0) {
                delay(1000)
                _countdown.value--
            }
        }
    }

    /**
     * 修改手机号
     */
    fun modifyPhoneNumber(phone: String, code: String) {
        launchNetRequest(
            {
                _modificationState.value = ModificationState.Loading
                val params = mapOf(
                    "phone" to phone,
                    "code" to code
                )
                // The body holds only phone and code; areaCode is used only when the code is
                // requested.
                mRepository.modifyPhone(params)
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
        _modificationState.value = ModificationState.Idle
    }

    /**
     * 发送手机验证码
     */
    fun sendVerificationCode(phone: String, areaCode: String) {
        // A badly formatted number stops here with a toast, with no network call and no state
        // change.
        if (!RegularUtils.validatePhone(phone)) {
            Toaster.i(R.string.please_input_correct_phone)
            return
        }
        launchNetRequest(
            {
                // Loading covers the existence check and, when that check passes, the code request
                // that follows, which then sets CodeSent or Idle.
                _modificationState.value = ModificationState.Loading
                mRepository.checkPhoneExist(phone)
            },
            {
                // If exist is false, the code is requested. If it is true, the state becomes an
                // Error with phone_number_registered. If it is null because data or the flag is
                // missing, the state becomes an Error with phone_number_exists and no code is
                // sent.
                when (it.data?.exist) {
                    false -> sendCode(phone, areaCode)
                    true -> _modificationState.value = ModificationState.Error(R.string.phone_number_registered)
                    null -> _modificationState.value = ModificationState.Error(R.string.phone_number_exists)
                }
            },
            { _, _ ->
                _modificationState.value = ModificationState.Idle
            }
        )
    }
}
