/*
 * Wraps AGUserApi for account work: binding an email, registering by email or phone, logging in by
 * email, sending codes, resetting a password, logging out, reading and editing the profile, and
 * unbinding third-party logins. Each method forwards its arguments to one API call and returns the
 * response unchanged, keeping no state. Login data reaches the caller only through the V2LoginData
 * from loginByEmail. The no-argument constructor shares the default Retrofit service through
 * AGNetModule.serviceCache.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.V2LoginData
import com.norbelia.total.interfacee.net.AGUserApi
import com.norbelia.total.net.module.AGNetModule
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import javax.inject.Inject

/**
 * 账号系统仓库。
 *
 * @param myAPi 账号系统 Retrofit 接口
 */
class AGUserRepository @Inject constructor(
    private val myAPi: AGUserApi
) {
    /**
     * Unlike the other calls, the email and code are sent together as one map keyed "email" and
     * "code".
     */
    suspend fun bindEmail(email: String, code: String): NetResponse {
        return myAPi.bindEmail(
            mapOf(
                "email" to email,
                "code" to code,
            )
        )
    }

    // ===== 注册 / 登录 / 找回密码 =====

    suspend fun registerByEmail(
        email: String,
        password: String,
        code: String,
        inviteCode: String = ""
    ): NetResponse = myAPi.registerByEmail(email, password, code, inviteCode)

    /**
     * areaCode defaults to "86" and inviteCode to an empty string. Both are passed on exactly as
     * given.
     */
    suspend fun registerByPhone(
        phone: String,
        password: String,
        code: String,
        areaCode: String = "86",
        inviteCode: String = ""
    ): NetResponse = myAPi.registerByPhone(phone, password, code, areaCode, inviteCode)

    suspend fun loginByEmail(
        email: String,
        password: String
    ): NetDataResponse<V2LoginData> = myAPi.loginByEmail(email, password)

    suspend fun sendEmailCode(email: String, type: String): NetResponse =
        myAPi.sendEmailCode(email, type)

    suspend fun forgetPasswordByEmail(
        email: String,
        password: String,
        code: String
    ): NetResponse =
        myAPi.forgetPasswordByEmail(email, password, code)

    suspend fun logout(): NetResponse {
        return myAPi.logout()
    }

    suspend fun userInfo(): NetDataResponse<AGV2UserInfo> {
        return myAPi.userInfo()
    }

    suspend fun changeNickname(nickname: String): NetResponse {
        return myAPi.changeNickname(nickname)
    }

    /**
     * 修改头像
     *
     * @param key
     */
    suspend fun changeAvatar(key: String): NetResponse {
        // The avatar key is forwarded to the API's changeKey call.
        return myAPi.changeKey(key)
    }

    /**
     * 解绑第三方登录方式（默认微信）。
     */
    suspend fun unbindThirdParty(loginType: String = "wechat"): NetResponse {
        return myAPi.unbindThirdParty(loginType)
    }

    constructor() : this(
        kotlin.run {
            val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
            // The key uses the same "default:" prefix and base URL as the other repositories built
            // on the default Retrofit. The interface name keeps this key distinct from theirs.
            val key = "default:" + baseUrl + ":" + AGUserApi::class.java.name
            val serviceCache = AGNetModule.serviceCache
            // Reuse the cached service for this base URL, creating it once if absent
            var service = serviceCache[key]
            if (service == null) {
                val created: Any = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGUserApi::class.java)
                service = created
                val existing = serviceCache.putIfAbsent(key, created)
                // A non-null result means another caller cached its service first. Using that
                // service keeps one instance per key.
                if (existing != null) {
                    service = existing
                }
            }
            service as AGUserApi
        }
    )
}
