/*
 * Runs a test-only login without the normal UI. directLogin shows loading and marks privacy as
 * agreed in MMKV. Then, in the activity's lifecycleScope, it calls the repository login on IO,
 * stores the token, fetches and saves the user info, and notifies AGLoginManager. The outcome is
 * reported through toasts and callbacks, and loading is dismissed on every branch.
 * generateRandomPhone produces 11-digit numbers for use as the phone argument.
 */
package com.norbelia.total.utils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.norbelia.total.AGBase
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.config.AnGuoConfig
import com.norbelia.total.net.api.BaseApi
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import com.norbelia.total.repository.AGBottomRepository
import com.hjq.toast.Toaster
import com.tencent.mmkv.MMKV

import kotlin.random.Random

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 测试环境登录助手
 * 用于测试环境下的直接登录
 *
 * ⚠️ 仅用于测试环境，生产环境请使用正常的登录流程
 */
object AGLoginTestHelper {

    /**
     * 测试环境验证码
     */
    const val TEST_CODE = "1111"

    /**
     * 测试环境 VIP 手机号
     */
    const val VIP_PHONE = "13000000000"

    /**
     * 直接登录方法 - 用于测试环境
     * 直接使用手机号和验证码登录
     *
     * @param activity 提供 lifecycleScope 与 loading 的 Activity
     */
    fun directLogin(
        activity: FragmentActivity,
        phone: String,
        code: String = TEST_CODE,
        areaCode: String = "86",
        onSuccess: () -> Unit,
        onError: ((String) -> Unit)? = null
    ) {
        (activity as? AGBaseActivity)?.showLoading()

        // 1. 确保隐私协议已同意，写入失败时忽略
        try {
            // The MMKV write is wrapped so that a storage failure never stops the login from
            // proceeding.
            val kv: MMKV = MMKV.defaultMMKV()
            kv.encode("agree_privacy", true)
        } catch (error: Throwable) {
        }

        val bottomRepository = AGBottomRepository()
        val userApi = BaseApi.getV2UserAPi()

        // The coroutine is bound to the activity lifecycle, so destroying the activity cancels it
        // and neither callback runs.
        activity.lifecycleScope.launch {
            try {
                // 2. 直接调用登录 API
                val response = withContext(Dispatchers.IO) {
                    bottomRepository.login(phone, code, areaCode, "")
                }

                // 3. 处理响应
                val loginData = response.data
                // Only code 20000 with non-null data counts as success; any other code, or null
                // data, takes the error branch.
                if (response.code == 20000 && loginData != null) {
                    // 4. 保存 Token
                    val token = loginData.token
                    // The token stays stored even if the user-info request that follows fails.
                    TokenManager.setToken(token)

                    // 5. 获取用户信息并保存
                    try {
                        // Failures here are only printed; login is still reported as a success and
                        // onSuccess runs, but without saveLoginParams or notifyLoginSuccess.
                        val userInfoResponse = withContext(Dispatchers.IO) {
                            userApi.userInfo()
                        }
                        if (userInfoResponse.code == 20000 && userInfoResponse.data != null) {
                            AGV2UserUtils.saveLoginParams(userInfoResponse.data!!)
                            // 6. 触发登录成功事件
                            AGLoginManager.notifyLoginSuccess(userInfoResponse.data!!)
                        }
                    } catch (error: Exception) {
                        if (error is CancellationException) throw error
                        error.printStackTrace()
                    }

                    (activity as? AGBaseActivity)?.dismissLoading()
                    Toaster.i(R.string.login_success)
                    onSuccess()
                } else {
                    (activity as? AGBaseActivity)?.dismissLoading()
                    // A blank server message is replaced by the net_err_check string, so onError
                    // never receives an empty text.
                    val errorMsg = response.message.ifEmpty { activity.getString(R.string.net_err_check) }
                    Toaster.k(errorMsg)
                    onError?.invoke(errorMsg)
                }
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                (activity as? AGBaseActivity)?.dismissLoading()
                // Exceptions without a message fall back to the same net_err_check string.
                val errorMsg = error.message ?: activity.getString(R.string.net_err_check)
                Toaster.k(errorMsg)
                onError?.invoke(errorMsg)
            }
        }
    }

    /**
     * 生成随机测试手机号
     */
    fun generateRandomPhone(): String {
        val prefixes = arrayOf("138", "139", "150", "158", "177", "188", "189", "199", "166")
        val prefix = prefixes.random()
        // nextInt(100000000) yields 0..99,999,999, which is padded to 8 digits; for example, 42
        // becomes "00000042", giving "13800000042" with prefix "138", so the result is always 11
        // digits.
        val suffix = Random.nextInt(100000000).toString().padStart(8, '0')
        return prefix + suffix
    }

    /**
     * 检查是否为测试环境
     */
    fun isTestEnvironment(): Boolean {
        // 检查调试模式或服务器地址是否包含 t-go / test
        return AGBase.mDebug || AnGuoConfig.isDebug() ||
            ServerUrlConfig.overrideGoBaseUrl.contains("t-go") ||
            ServerUrlConfig.overrideGoBaseUrl.contains("test")
    }
}
