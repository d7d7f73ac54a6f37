/*
 * Runs the account flows (verification codes, SMS and password login, phone and email
 * registration, password reset, phone binding and WeChat scan sessions) by wrapping each
 * repository call in launchNetRequest. Most flows send start, success and fail tracking events,
 * and pass errors to the caller's onError or, when none is given, to onNetRequestErr. Two pieces
 * of Compose state are shared with the UI: mIsLogin and areaCode. mIsLogin is kept in step with
 * AGV2UserUtils by globalLoginCallback, which is registered in init and removed in onCleared;
 * areaCode changes when a country is picked. The login flows store the token, fetch and cache user
 * info inside the request block, and then read that cache in onSuccess to notify AGLoginManager.
 */
package com.norbelia.total.viewmodel

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.ListMobileCountry
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.bean.MobileCountry
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.bean.WeChatScanCheckData
import com.norbelia.total.bean.WeChatScanCreateData
import com.norbelia.total.country.Country
import com.norbelia.total.country.CountryPickerFragment
import com.norbelia.total.country.PickCountryCallback
import com.norbelia.total.net.api.BaseApi
import com.norbelia.total.repository.AGBottomRepository
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.AGFileUtils
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGLoginUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.JsonUtils
import com.norbelia.total.utils.PackageMappingUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.io.IOException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Every auth endpoint goes through mRepository, except user info, which is requested directly
 * through BaseApi.v2UserAPi.
 */
@HiltViewModel
class AGLoginViewModel @Inject constructor(
    private val mRepository: AGBottomRepository
) : BaseNetViewModel() {

    // 登录状态
    val mIsLogin = mutableStateOf(AGV2UserUtils.isLogin())

    /**
     * 全局登录回调
     * 监听所有登录事件，自动更新 ViewModel 状态
     */
    private val globalLoginCallback = object : LoginCallback {
        // Sets the flag to true without looking at userInfo, so any login reported through
        // AGLoginManager marks this ViewModel as logged in.
        override fun onSuccess(userInfo: AGV2UserInfo) {
            // 登录成功，更新状态
            updateLoginState(true)
        }

        // Re-reads the stored login instead of forcing false. A failed re-login while a session
        // already exists therefore leaves mIsLogin true.
        override fun onFailure(status: LoginFailedStatus) {
            // 登录失败，检查当前登录状态
            updateLoginState(AGV2UserUtils.isLogin())
        }
    }

    /**
     * Initializers run in textual order, so mIsLogin and globalLoginCallback, both declared above,
     * already exist here. areaCode is declared below and is not used in this block.
     */
    init {
        updateLoginState(AGV2UserUtils.isLogin())
        // 注册全局登录回调，监听登录状态变化
        // 这样其他地方登录成功/失败时，ViewModel 会自动响应
        AGLoginManager.addLoginCallback(globalLoginCallback)
    }

    // 区号输入
    val areaCode = mutableStateOf("86")

    /**
     * Removes the same callback instance added in init, so each ViewModel makes exactly one add
     * and one remove on AGLoginManager.
     */
    override fun onCleared() {
        super.onCleared()
        // 移除全局回调
        AGLoginManager.removeLoginCallback(globalLoginCallback)
    }

    /**
     * Gives callers the repository for requests this class does not wrap, which then skip its
     * tracking and error routing.
     */
    fun getMRepository(): AGBottomRepository {
        return mRepository
    }

    /**
     * 更新登录状态（供外部调用）
     */
    fun updateLoginState(isLoggedIn: Boolean) {
        // The single place that writes mIsLogin; the global callback, the login flows and
        // refreshLoginState all go through it.
        mIsLogin.value = isLoggedIn
    }

    /**
     * 刷新登录状态（从 AGV2UserUtils 重新读取）
     */
    fun refreshLoginState() {
        // Reads the same source as init. Use it when login state may have changed without a
        // callback to AGLoginManager.
        val isLoggedIn = com.norbelia.total.utils.AGV2UserUtils.isLogin()
        updateLoginState(isLoggedIn)
    }

    fun sendVerifyCode(
        account: String,
        areaCode: String = "86",
        type: String = "register",
        onSuccess: () -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null
    ) {
        if (account.contains("@")) {
            sendEmailCode(account, type, onSuccess, onError)
            return
        }
        getSms(account, areaCode, type, onSuccess, onError)
    }

    /**
     * 发送手机验证码
     * 使用指定loading控制
     */
    fun getSms(
        phone: String,
        areaCode: String,
        channel: String,
        onSuccess: () -> Unit
    ) {
        // Passing null for onError means failures fall back to onNetRequestErr.
        getSms(phone, areaCode, channel, onSuccess, null)
    }

    /**
     * 发送手机验证码
     * 使用指定loading控制，支持错误回调
     */
    fun getSms(
        phone: String,
        areaCode: String,
        channel: String,
        onSuccess: () -> Unit,
        onError: ((code: Int, msg: String) -> Unit)?
    ) {
        // Always uses forceSms=false and drops the delivery channel and message, so plain callers
        // cannot tell a WeChat delivery from an SMS delivery.
        sendPhoneCodePriorityWeChat(phone, areaCode, channel, false, { _, _ -> onSuccess() }, onError)
    }

    /**
     * 发送手机验证码；forceSms=false 时优先走微信公众号，forceSms=true 时走短信。
     */
    fun sendPhoneCodePriorityWeChat(
        phone: String,
        areaCode: String,
        channel: String,
        forceSms: Boolean = false,
        onSuccess: (channel: String, message: String) -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // The real delivery channel is only known from the response, so this value labels only the
        // start and failure events.
        val defaultChannel = if (forceSms) "sms" else "wechat_mp_priority"
        AppTracker.trackAuthEvent(
            action = "send_sms_start",
            channel = defaultChannel,
            extra = mapOf("channel" to channel, "force_sms" to forceSms)
        )

        // deliveryChannel is "wechat_mp" only when response.data?.isWechatMp is exactly true; null
        // data or false both give "sms". For example, forceSms=false with isWechatMp=true calls
        // onSuccess("wechat_mp", response.message).
        launchNetRequest(
            request = { mRepository.getSms(phone, areaCode, channel, forceSms) },
            onSuccess = { response ->
                val deliveryChannel = if (response.data?.isWechatMp == true) "wechat_mp" else "sms"
                AppTracker.trackAuthEvent(
                    action = "send_sms_success",
                    channel = deliveryChannel,
                    extra = mapOf("channel" to channel, "delivery_channel" to deliveryChannel)
                )
                onSuccess(deliveryChannel, response.message)
            },
            onError = { code, msg ->
                AppTracker.trackAuthEvent(
                    action = "send_sms_fail",
                    channel = defaultChannel,
                    extra = mapOf("channel" to channel, "code" to code, "msg" to msg)
                )
                if (onError != null) {
                    // A caller-supplied onError replaces the default handling rather than adding
                    // to it.
                    onError(code, msg)
                } else {
                    onNetRequestErr(code, msg)
                }
            }
        )
    }

    /**
     * 执行登录
     * 使用挂起函数等待请求结果，支持协程结构化并发
     * 登录成功后等待用户信息获取完成，再执行回调
     */
    fun login(
        phone: String,
        code: String,
        areaCode: String,
        inviteCode: String = "",
        onSuccess: () -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null,
        syncUserInfo: Boolean = true
    ) {
        // Tracked as "sms_code" to separate it from the "password" channel used by loginByPwd.
        AppTracker.trackAuthEvent(
            action = "login_start",
            channel = "sms_code"
        )

        // Only code 20000 with non-null data counts as a login here. In that case the token is
        // stored before the user-info request is made, so the request runs after the new token is
        // in place. The raw response is returned either way.
        launchNetRequest(
            request = {
                val response = mRepository.login(phone, code, areaCode, inviteCode)
                // 登录成功，等待用户信息获取完成
                if (response.code == 20000 && response.data != null) {
                    TokenManager.setToken(response.data.token)
                    // With syncUserInfo=false, user info is neither fetched here nor read in
                    // onSuccess, so AGLoginManager is not notified. Only mIsLogin is set.
                    if (syncUserInfo) {
                        // An exception from the user-info request is printed and swallowed, so the
                        // login response still reaches onSuccess.
                        try {
                            val userInfoResponse = BaseApi.v2UserAPi.userInfo()
                            if (userInfoResponse.code == 20000 && userInfoResponse.data != null) {
                                // A user-info response with any other code leaves the cached
                                // params unchanged.
                                AGV2UserUtils.saveLoginParams(userInfoResponse.data)
                            }
                        } catch (e: Exception) {
                            // 获取用户信息失败，不影响登录流程
                            e.printStackTrace()
                        }
                    }
                }
                response
            },
            onSuccess = { response ->
                // 确保 token 已保存
                TokenManager.setToken(response.data.token)
                // 登录成功后，读取已缓存的用户信息并通知登录成功
                // 注意：用户信息已在 block 中获取，这里直接读取缓存
                if (syncUserInfo) {
                    // If the fetch in block failed or returned another code, this reads whatever
                    // the cache already held. When that is null, notifyLoginSuccess is skipped,
                    // but mIsLogin is still set to true below.
                    val userInfo = AGV2UserUtils.getLoginParams()
                    // 通知登录成功回调
                    if (userInfo != null) {
                        AGLoginManager.notifyLoginSuccess(userInfo)
                    }
                }
                // 更新登录状态
                updateLoginState(true)
                AppTracker.trackAuthEvent(
                    action = "login_success",
                    channel = "sms_code"
                )
                onSuccess()
            },
            onError = { code, msg ->
                AppTracker.trackAuthEvent(
                    action = "login_fail",
                    channel = "sms_code",
                    extra = mapOf("code" to code, "msg" to msg)
                )
                if (onError != null) {
                    // Failure is tracked under "sms_code" together with the server code and
                    // message.
                    onError(code, msg)
                } else {
                    onNetRequestErr(code, msg)
                }
            }
        )
    }

    /**
     * 保存 token 后拉取用户信息，成功时缓存并通知登录成功
     */
    suspend fun syncUserInfoAfterToken(token: String): AGV2UserInfo? {
        // An empty token skips setToken, so the request uses whatever token TokenManager already
        // holds.
        if (token.isNotEmpty()) {
            TokenManager.setToken(token)
        }
        return try {
            // The request is moved to the IO dispatcher, so callers may invoke this from a
            // main-thread coroutine.
            val userResp = withContext(Dispatchers.IO) {
                BaseApi.v2UserAPi.userInfo()
            }
            // Returns the user only for code 20000 with non-null data. It caches that user and
            // notifies AGLoginManager directly, unlike the login flows, which notify from
            // onSuccess. Every other code returns null.
            if (userResp.code == 20000 && userResp.data != null) {
                AGV2UserUtils.saveLoginParams(userResp.data)
                AGLoginManager.notifyLoginSuccess(userResp.data)
                userResp.data
            } else {
                null
            }
        } catch (e: Exception) {
            // Any exception is printed and becomes a null result, so callers see failed and
            // rejected syncs the same way.
            e.printStackTrace()
            null
        }
    }

    /**
     * 执行登录
     * 使用挂起函数等待请求结果，支持协程结构化并发
     * 登录成功后等待用户信息获取完成，再执行回调
     */
    fun loginByPwd(
        phone: String,
        pass: String,
        areaCode: String,
        onSuccess: () -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // Tracked under the "password" channel; otherwise it follows the same flow as login with
        // syncUserInfo always true.
        AppTracker.trackAuthEvent(
            action = "login_start",
            channel = "password"
        )

        // Same sequence as login: the token is stored only for code 20000 with non-null data, user
        // info is then fetched and cached, and the raw response is returned.
        launchNetRequest(
            request = {
                val response = mRepository.loginByPwd(phone, pass, areaCode)
                // 登录成功，等待用户信息获取完成
                if (response.code == 20000 && response.data != null) {
                    // There is no syncUserInfo switch here, so user info is always requested after
                    // a successful password login.
                    TokenManager.setToken(response.data.token)
                    // 获取用户信息
                    try {
                        val userInfoResponse = BaseApi.v2UserAPi.userInfo()
                        if (userInfoResponse.code == 20000 && userInfoResponse.data != null) {
                            AGV2UserUtils.saveLoginParams(userInfoResponse.data)
                        }
                    } catch (e: Exception) {
                        // 获取用户信息失败，不影响登录流程
                        e.printStackTrace()
                    }
                }
                response
            },
            onSuccess = { response ->
                // 确保 token 已保存
                TokenManager.setToken(response.data.token)
                // 登录成功后，读取已缓存的用户信息并通知登录成功
                // 注意：用户信息已在 block 中获取，这里直接读取缓存
                val userInfo = AGV2UserUtils.getLoginParams()
                // 通知登录成功回调
                if (userInfo != null) {
                    // Notification is skipped when no user info is cached, but mIsLogin and
                    // onSuccess still follow.
                    AGLoginManager.notifyLoginSuccess(userInfo)
                }
                // 更新登录状态
                updateLoginState(true)
                AppTracker.trackAuthEvent(
                    action = "login_success",
                    channel = "password"
                )
                onSuccess()
            },
            onError = { code, msg ->
                AppTracker.trackAuthEvent(
                    action = "login_fail",
                    channel = "password",
                    extra = mapOf("code" to code, "msg" to msg)
                )
                if (onError != null) {
                    onError(code, msg)
                } else {
                    onNetRequestErr(code, msg)
                }
            }
        )
    }

    /**
     * 注册
     * 自动判断是邮箱还是手机号
     */
    fun register(
        account: String,
        pass: String,
        code: String,
        areaCode: String = "86",
        inviteCode: String = "",
        onSuccess: () -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // Routes on '@' in the same way as sendVerifyCode. areaCode is used only on the phone
        // path.
        if (account.contains("@")) {
            registerByEmail(account, pass, code, inviteCode, onSuccess, onError)
            return
        }
        registerByPhone(account, pass, code, areaCode, inviteCode, onSuccess, onError)
    }

    /**
     * 手机号注册
     * 注册使用挂起函数，支持协程结构化并发
     */
    fun registerByPhone(
        phone: String,
        pass: String,
        code: String,
        areaCode: String,
        inviteCode: String = "",
        onSuccess: () -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // Registration never stores a token or changes mIsLogin, so a separate login is needed
        // afterwards.
        AppTracker.trackAuthEvent(
            action = "register_start",
            channel = "phone"
        )

        // The onSuccess lambda ignores the response body; only the tracking event and the caller's
        // callback run.
        launchNetRequest(
            request = { mRepository.registerByPhone(phone, pass, code, areaCode, inviteCode) },
            onSuccess = {
                AppTracker.trackAuthEvent(
                    action = "register_success",
                    channel = "phone"
                )
                onSuccess()
            },
            onError = { code, msg ->
                AppTracker.trackAuthEvent(
                    action = "register_fail",
                    channel = "phone",
                    extra = mapOf("code" to code, "msg" to msg)
                )
                if (onError != null) {
                    onError(code, msg)
                } else {
                    onNetRequestErr(code, msg)
                }
            }
        )
    }

    /**
     * 邮箱注册
     * 注册使用挂起函数，支持协程结构化并发
     */
    fun registerByEmail(
        email: String,
        pass: String,
        code: String,
        inviteCode: String = "",
        onSuccess: () -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // Tracked under "email", so phone and email registrations can be told apart in the events.
        AppTracker.trackAuthEvent(
            action = "register_start",
            channel = "email"
        )

        // As with phone registration, success changes no token or login state here.
        launchNetRequest(
            request = { mRepository.registerByEmail(email, pass, code, inviteCode) },
            onSuccess = {
                AppTracker.trackAuthEvent(
                    action = "register_success",
                    channel = "email"
                )
                onSuccess()
            },
            onError = { code, msg ->
                AppTracker.trackAuthEvent(
                    action = "register_fail",
                    channel = "email",
                    extra = mapOf("code" to code, "msg" to msg)
                )
                if (onError != null) {
                    onError(code, msg)
                } else {
                    onNetRequestErr(code, msg)
                }
            }
        )
    }

    /**
     * 发送邮箱验证码
     */
    fun sendEmailCode(
        email: String,
        type: String = "register",
        onSuccess: () -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // type is attached to all three events, so register and other code types can be told apart
        // in tracking.
        AppTracker.trackAuthEvent(
            action = "send_email_code_start",
            channel = "email",
            extra = mapOf("type" to type)
        )
        
        // Email codes go through a separate repository call; there is no WeChat fallback as on the
        // phone path.
        launchNetRequest(
            request = { mRepository.sendEmailCode(email, type) },
            onSuccess = {
                AppTracker.trackAuthEvent(
                    action = "send_email_code_success",
                    channel = "email",
                    extra = mapOf("type" to type)
                )
                onSuccess()
            },
            onError = { code, msg ->
                AppTracker.trackAuthEvent(
                    action = "send_email_code_fail",
                    channel = "email",
                    extra = mapOf("type" to type, "code" to code, "msg" to msg)
                )
                if (onError != null) {
                    onError(code, msg)
                } else {
                    onNetRequestErr(code, msg)
                }
            }
        )
    }

    /**
     * 发送微信公众号验证码
     */
    fun sendWechatMpCode(
        phone: String,
        areaCode: String = "86",
        channel: String = "login",
        onSuccess: () -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // Unlike sendPhoneCodePriorityWeChat, this always tracks under "wechat_mp" and reports no
        // delivery channel to the caller.
        AppTracker.trackAuthEvent(
            action = "send_wechat_mp_code_start",
            channel = "wechat_mp",
            extra = mapOf("channel" to channel)
        )

        // channel defaults to "login" and is passed unchanged to the repository.
        launchNetRequest(
            request = { mRepository.sendWechatMpCode(phone, areaCode, channel) },
            onSuccess = {
                AppTracker.trackAuthEvent(
                    action = "send_wechat_mp_code_success",
                    channel = "wechat_mp",
                    extra = mapOf("channel" to channel)
                )
                onSuccess()
            },
            onError = { code, msg ->
                AppTracker.trackAuthEvent(
                    action = "send_wechat_mp_code_fail",
                    channel = "wechat_mp",
                    extra = mapOf("channel" to channel, "code" to code, "msg" to msg)
                )
                if (onError != null) {
                    onError(code, msg)
                } else {
                    onNetRequestErr(code, msg)
                }
            }
        )
    }

    /**
     * 创建微信公众号扫码登录 session。
     */
    fun createWechatScanSession(
        appKey: String = PackageMappingUtils.getAppKey(),
        onSuccess: (WeChatScanCreateData) -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // The default appKey is evaluated again on each call. There is no tracking here, and
        // onSuccess receives only response.data.
        launchNetRequest(
            request = { mRepository.createWechatScanSession(appKey) },
            onSuccess = { response ->
                onSuccess(response.data)
            },
            onError = { code, msg ->
                if (onError != null) {
                    onError(code, msg)
                } else {
                    onNetRequestErr(code, msg)
                }
            }
        )
    }

    /**
     * 检查微信扫码 session 当前状态。
     */
    suspend fun checkWechatScanSession(sceneId: String): WeChatScanCheckData? {
        // Intended for repeated status checks. It has no loading or error callbacks; the caller
        // gets data or null.
        return try {
            val response = mRepository.checkWechatScanSession(sceneId)
            // Both 20000 and 200 are accepted as success. Any other code, or any thrown exception,
            // returns null.
            if (response.code == 20000 || response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 校验微信扫码验证码。
     */
    suspend fun verifyWechatScanCode(sceneId: String, code: String): WeChatScanCheckData? {
        // Applies the same 20000-or-200 rule and null result as checkWechatScanSession.
        return try {
            val response = mRepository.verifyWechatScanCode(sceneId, code)
            if (response.code == 20000 || response.code == 200) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sends no tracking events and changes neither the token nor mIsLogin.
     */
    fun bindPhone(
        phone: String,
        code: String,
        areaCode: String,
        onSuccess: () -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null
    ) {
        launchNetRequest(
            request = { mRepository.bindPhone(phone, code, areaCode) },
            onSuccess = { onSuccess() },
            onError = { code, msg ->
                if (onError != null) {
                    onError(code, msg)
                } else {
                    onNetRequestErr(code, msg)
                }
            }
        )
    }

    /**
     * 重置密码（通过邮箱验证码）
     * 重置密码使用挂起函数，支持协程结构化并发
     */
    fun forgetPasswordByEmail(
        email: String,
        pass: String,
        code: String,
        onSuccess: () -> Unit,
        onError: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // Resets the password through an email code only. Success changes no token or login state.
        AppTracker.trackAuthEvent(
            action = "forget_password_start",
            channel = "email"
        )
        
        // The response body is ignored on success; the error path follows the same routing as
        // every other flow.
        launchNetRequest(
            request = { mRepository.forgetPasswordByEmail(email, pass, code) },
            onSuccess = { 
                AppTracker.trackAuthEvent(
                    action = "forget_password_success",
                    channel = "email"
                )
                onSuccess()
            },
            onError = { code, msg ->
                AppTracker.trackAuthEvent(
                    action = "forget_password_fail",
                    channel = "email",
                    extra = mapOf("code" to code, "msg" to msg)
                )
                if (onError != null) {
                    onError(code, msg)
                } else {
                    onNetRequestErr(code, msg)
                }
            }
        )
    }

    /**
     * 对外暴露一个通用的定时协程方法，可直接用于倒计时
     *
     * @param total 倒计时总数
     * @param onTick 倒计时回调
     */
    fun countDownCoroutines(
        total: Int,
        onTick: (Int) -> Unit,
        onStart: (() -> Unit)? = null,
        onFinish: (() -> Unit)? = null
    ): Job {
        // Emits total down to 0 inclusive, one second apart. For example, total=3 emits 3, 2, 1,
        // 0, and onFinish comes about a second after 0 because the delay also follows the last
        // value. A negative total emits nothing but still calls onStart and onFinish.
        return flow {
            for (i in total downTo 0) {
                emit(i)
                delay(1000)
            }
        }.flowOn(Dispatchers.Default)
            .onStart {
                onStart?.invoke()
            }
            .onCompletion {
                // onCompletion also runs when the returned Job is cancelled or the ViewModel is
                // cleared, so onFinish must tolerate an early stop.
                onFinish?.invoke()
            }
            .onEach {
                onTick.invoke(it)
            }
            .launchIn(viewModelScope)
    }

    /**
     * 选择区号
     */
    fun checkoutAreaCode(activity: FragmentActivity) {
        // A country with code 0 is ignored, so areaCode keeps its previous value.
        val callback = object : PickCountryCallback {
            override fun onPick(country: Country) {
                if (country.code != 0) {
                    areaCode.value = country.code.toString()
                }
            }
        }

        val dialog = CountryPickerFragment.newInstance(callback)
        // Needs a FragmentActivity because the dialog is shown through its supportFragmentManager
        // under the tag "country".
        dialog.show(activity.supportFragmentManager, "country")
    }

    /**
     * IOException from reading the file is thrown to the caller. A null or empty file gives an
     * empty list instead of an error.
     */
    @Throws(IOException::class)
    fun getMobileCountryList(context: Context): ArrayList<MobileCountry> {
        val msg = AGFileUtils.readLocalFile2Text(context, "local_country_00.json")
        if (!msg.isNullOrEmpty()) {
            val jsonInit = JsonUtils.jsonInit
            // Parses into the ListMobileCountry wrapper and returns its list field.
            val list = jsonInit.fromJson(msg, ListMobileCountry::class.java)
            return ArrayList(list.list)
        }
        return arrayListOf()
    }

    /**
     * IO and JSON errors during Country.load are printed and swallowed, so callers carry on
     * without an exception.
     */
    fun initCountry(context: Context) {
        try {
            Country.load(context)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Counterpart of initCountry; call it once the country data is no longer needed.
     */
    fun releaseCountry() {
        Country.destroy()
    }

    /**
     * 微信登录
     */
    fun loginWechat(
        context: Context,
        onLoginSuccess: (() -> Unit)? = null
    ) {
        // Delegates entirely to AGLoginUtils. Nothing here tracks the attempt or writes mIsLogin.
        AGLoginUtils.loginWechat(context, onLoginSuccess)
    }
}
