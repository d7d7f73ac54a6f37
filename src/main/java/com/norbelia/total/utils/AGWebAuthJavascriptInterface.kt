package com.norbelia.total.utils

import android.os.Build
import android.webkit.JavascriptInterface
import com.norbelia.total.AGBase
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig

/**
 * WebView JS Bridge 鉴权接口
 *
 * 暴露给 H5 页面，提供以下能力：
 * - getAuthToken(): 获取 token (字符串)
 * - getUserId(): 获取用户 ID
 * - isVip(): 获取 VIP 状态
 * - getUserInfoJson(): 获取完整用户信息 JSON
 * - isTestEnv(): 判断是否为测试环境
 * - getGoBaseUrl(): 获取 Go 服务 base URL
 * - getDeviceModel(): 获取设备型号
 */
open class AGWebAuthJavascriptInterface {

    /**
     * 获取用户 Token
     */
    @JavascriptInterface
    open fun getAuthToken(): String = TokenManager.getToken()

    /**
     * 获取用户 ID
     */
    @JavascriptInterface
    open fun getUserId(): String = AGV2UserUtils.getLoginParams()?.user_id ?: ""

    /**
     * 获取 VIP 状态
     */
    @JavascriptInterface
    open fun isVip(): Boolean = AGVipUtils.isVip()

    /**
     * 获取完整用户信息 JSON
     */
    @JavascriptInterface
    open fun getUserInfoJson(): String {
        return try {
            val params = AGV2UserUtils.getLoginParams()
            if (params != null) GsonUtils.beanToJson(params) ?: "{}" else "{}"
        } catch (e: Exception) { "{}" }
    }

    /**
     * 判断是否为测试环境
     */
    @JavascriptInterface
    open fun isTestEnv(): Boolean = AGBase.mDebug || ServerUrlConfig.getOverrideGoBaseUrl().contains("t-go")

    /**
     * 获取 Go 服务 base URL
     */
    @JavascriptInterface
    open fun getGoBaseUrl(): String = ServerUrlConfig.getOverrideGoBaseUrl()

    /**
     * 获取设备型号
     */
    @JavascriptInterface
    open fun getDeviceModel(): String = Build.MODEL
}
