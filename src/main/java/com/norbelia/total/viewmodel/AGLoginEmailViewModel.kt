/*
 * Runs the account flows for email and phone through AGUserRepository. Each public method wraps
 * one repository call in launchNetRequest from BaseNetViewModel and hands the result to a private
 * companion handler, which calls the caller's onSuccess or passes only the message to onError.
 * Login is the one flow with side effects: it stores the token, fetches and saves the user
 * profile, then announces the login through AGLoginManager. register picks the phone or email path
 * from the account text. countDownCoroutines is a separate, cancellable one-second timer.
 */
package com.norbelia.total.viewmodel

import androidx.lifecycle.viewModelScope
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.bean.V2LoginData
import com.norbelia.total.repository.AGUserRepository
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The repository arrives by constructor injection, and the class keeps no mutable state of its
 * own.
 */
@HiltViewModel
class AGLoginEmailViewModel @Inject constructor(
    private val userRepository: AGUserRepository
) : BaseNetViewModel() {

    /**
     * Calls onTick with total, total-1 and so on down to 1, one second apart, then calls onFinish.
     * For total 3 the ticks are 3, 2, 1, and onFinish comes about three seconds after the start.
     * If total is 0 or less the loop is empty and onFinish runs at once.
     */
    fun countDownCoroutines(
        total: Int,
        onTick: (time: Int) -> Unit,
        onFinish: () -> Unit
    ): Job {
        // The timer runs in viewModelScope, so clearing the ViewModel cancels it and onFinish is
        // then never called. The returned Job lets the caller stop it sooner.
        return viewModelScope.launch {
            for (i in total downTo 1) {
                onTick.invoke(i)
                // The delay comes after each tick, so the last one-second wait falls between tick
                // 1 and onFinish.
                delay(1000)
            }
            onFinish.invoke()
        }
    }

    /**
     * 根据账号是否包含"@"判断调用手机号或邮箱注册
     * @param account 手机号或邮箱
     */
    fun register(
        account: String,
        password: String,
        code: String,
        areaCode: String = "86",
        inviteCode: String = "",
        onSuccess: () -> Unit,
        onError: (message: String) -> Unit
    ) {
        if (account.contains("@")) {
            // 邮箱注册
            registerByEmail(account, password, code, inviteCode, onSuccess, onError)
        } else {
            // 手机号注册
            registerByPhone(account, password, code, areaCode, inviteCode, onSuccess, onError)
        }
    }

    /**
     * 手机号注册
     */
    fun registerByPhone(
        phone: String,
        password: String,
        code: String,
        areaCode: String = "86",
        inviteCode: String = "",
        onSuccess: () -> Unit,
        onError: (message: String) -> Unit
    ) {
        // Inside the error lambda, its code parameter hides the verification code argument. The
        // handler drops that code anyway.
        launchNetRequest(
            request = { userRepository.registerByPhone(phone, password, code, areaCode, inviteCode) },
            onSuccess = { handleRegisterByPhoneSuccess(onSuccess, it) },
            onError = { code, message -> handleRegisterByPhoneError(onError, code, message) }
        )
    }

    /**
     * 邮箱注册
     */
    fun registerByEmail(
        email: String,
        password: String,
        code: String,
        inviteCode: String = "",
        onSuccess: () -> Unit,
        onError: (message: String) -> Unit
    ) {
        launchNetRequest(
            request = { userRepository.registerByEmail(email, password, code, inviteCode) },
            onSuccess = { handleRegisterByEmailSuccess(onSuccess, it) },
            onError = { code, message -> handleRegisterByEmailError(onError, code, message) }
        )
    }

    /**
     * 邮箱登录
     */
    fun loginByEmail(
        email: String,
        password: String,
        onSuccess: () -> Unit,
        onError: (message: String) -> Unit
    ) {
        // The request block chains the login and profile calls. This way the token and the saved
        // profile are in place before handleLoginSuccess runs.
        launchNetRequest(
            request = {
                val response = userRepository.loginByEmail(email, password)
                if (response.code == 20000 && response.data != null) {
                    TokenManager.setToken(response.data.token)
                    // A failed profile fetch is only printed, so the login still counts as
                    // successful with the token set. In that case no login params may be saved,
                    // and handleLoginSuccess may skip the notify step.
                    try {
                        val userInfoResponse = userRepository.userInfo()
                        if (userInfoResponse.code == 20000 && userInfoResponse.data != null) {
                            // These params are what handleLoginSuccess later reads back through
                            // AGV2UserUtils.getLoginParams.
                            AGV2UserUtils.saveLoginParams(userInfoResponse.data)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                response
            },
            onSuccess = { handleLoginSuccess(onSuccess, it) },
            onError = { code, message -> handleLoginError(onError, code, message) }
        )
    }

    /**
     * 忘记密码
     */
    fun forgetPasswordByEmail(
        email: String,
        password: String,
        code: String,
        onSuccess: () -> Unit,
        onError: (message: String) -> Unit
    ) {
        // The new password and the code are sent together in one request, and only the outcome
        // reaches the caller.
        launchNetRequest(
            request = { userRepository.forgetPasswordByEmail(email, password, code) },
            onSuccess = { handleForgetPasswordSuccess(onSuccess, it) },
            onError = { code, message -> handleForgetPasswordError(onError, code, message) }
        )
    }

    /**
     * 绑定邮箱
     */
    fun bindEmail(
        email: String,
        code: String,
        onSuccess: () -> Unit,
        onError: (message: String) -> Unit
    ) {
        // Binding needs only the email and its code. The response body is never read.
        launchNetRequest(
            request = { userRepository.bindEmail(email, code) },
            onSuccess = { handleBindEmailSuccess(onSuccess, it) },
            onError = { code, message -> handleBindEmailError(onError, code, message) }
        )
    }


    /**
     * 发送邮箱验证码
     */
    fun sendEmailCode(
        email: String,
        type: String,
        onSuccess: () -> Unit,
        onError: (message: String) -> Unit
    ) {
        // type is passed to the repository unchanged, and the caller learns only whether the send
        // succeeded.
        launchNetRequest(
            request = { userRepository.sendEmailCode(email, type) },
            onSuccess = { handleSendEmailCodeSuccess(onSuccess, it) },
            onError = { code, message -> handleSendEmailCodeError(onError, code, message) }
        )
    }

    /**
     * The handlers live in the companion, so they hold no reference to the ViewModel instance. All
     * of them except handleLoginSuccess just forward, dropping the response and the numeric error
     * code.
     */
    companion object {
        private fun handleRegisterByPhoneSuccess(
            onSuccess: () -> Unit,
            response: NetResponse
        ) {
            onSuccess()
        }

        private fun handleRegisterByPhoneError(
            onError: (message: String) -> Unit,
            code: Int,
            message: String
        ) {
            onError(message)
        }

        private fun handleRegisterByEmailSuccess(
            onSuccess: () -> Unit,
            response: NetResponse
        ) {
            onSuccess()
        }

        private fun handleRegisterByEmailError(
            onError: (message: String) -> Unit,
            code: Int,
            message: String
        ) {
            onError(message)
        }

        /**
         * Runs after the request block and writes the token again from the same login response.
         * The login is announced only if saved login params exist, and this happens before the
         * caller's onSuccess.
         */
        private fun handleLoginSuccess(
            onSuccess: () -> Unit,
            response: NetDataResponse<V2LoginData>
        ) {
            // 保存 token
            TokenManager.setToken(response.data!!.token)

            // 通知登录成功
            AGV2UserUtils.getLoginParams()?.let { loginParams ->
                AGLoginManager.notifyLoginSuccess(loginParams)
            }

            onSuccess()
        }

        /**
         * A login failure reaches the caller as the server message alone, with no distinction by
         * code.
         */
        private fun handleLoginError(
            onError: (message: String) -> Unit,
            code: Int,
            message: String
        ) {
            onError(message)
        }

        // 忘记密码
        private fun handleForgetPasswordSuccess(
            onSuccess: () -> Unit,
            response: NetResponse
        ) {
            onSuccess()
        }

        private fun handleForgetPasswordError(
            onError: (message: String) -> Unit,
            code: Int,
            message: String
        ) {
            onError(message)
        }

        // 绑定邮箱
        private fun handleBindEmailSuccess(
            onSuccess: () -> Unit,
            response: NetResponse
        ) {
            onSuccess()
        }

        private fun handleBindEmailError(
            onError: (message: String) -> Unit,
            code: Int,
            message: String
        ) {
            onError(message)
        }

        // 发送邮箱验证码
        private fun handleSendEmailCodeSuccess(
            onSuccess: () -> Unit,
            response: NetResponse
        ) {
            onSuccess()
        }

        private fun handleSendEmailCodeError(
            onError: (message: String) -> Unit,
            code: Int,
            message: String
        ) {
            onError(message)
        }
    }
}
