/*
 * Reads and submits real-name verification through AGRealNameApi. verify wraps its four arguments
 * in one AGRealNameVerifyRequest, with consentVersion defaulting to "v1.0". The no-argument
 * constructor builds the service from AGNetModule.createRealNameRetrofit rather than the default
 * Retrofit, and it caches that service under its own key.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.AGRealNameInfo
import com.norbelia.total.bean.AGRealNameVerifyRequest
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.interfacee.net.AGRealNameApi
import com.norbelia.total.net.module.AGNetModule
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import javax.inject.Inject

/**
 * 实名认证仓库。
 *
 * @param api Retrofit 接口实例
 */
class AGRealNameRepository @Inject constructor(
    private val api: AGRealNameApi
) {
    /** 查询当前用户实名认证状态。 */
    suspend fun getStatus(): NetDataResponse<AGRealNameInfo> =
        api.getStatus()

    /** 提交实名认证。 */
    suspend fun verify(
        realName: String,
        idCard: String,
        consentAgreed: Boolean,
        consentVersion: String = "v1.0"
    ): NetDataResponse<AGRealNameInfo> =
        api.verify(
            AGRealNameVerifyRequest(
                realName = realName,
                idCard = idCard,
                consentAgreed = consentAgreed,
                consentVersion = consentVersion
            )
        )

    constructor() : this(
        kotlin.run {
            val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
            // The "realname:" prefix keeps this entry apart from any "default:" entry for the same
            // base URL and interface, because this service is built by a different Retrofit.
            val key = "realname:" + baseUrl + ":" + AGRealNameApi::class.java.name
            val serviceCache = AGNetModule.serviceCache
            // Reuse the cached service for this base URL, creating it once if absent
            var service = serviceCache[key]
            if (service == null) {
                val created: Any = AGNetModule.createRealNameRetrofit(baseUrl).create(AGRealNameApi::class.java)
                service = created
                // If another caller cached a service first, putIfAbsent returns it, and that
                // instance is used in place of the new one.
                val existing = serviceCache.putIfAbsent(key, created)
                if (existing != null) {
                    service = existing
                }
            }
            service as AGRealNameApi
        }
    )
}
